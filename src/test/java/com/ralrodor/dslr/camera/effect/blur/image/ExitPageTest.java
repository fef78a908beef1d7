/*
 * Checks the exit page that opens when Back is pressed on the home screen. The helpers write a
 * promo cache file in the JSON shape that ExitActivity reads from AdsCache.cacheFilePath. Each
 * test then presses Back on a real LauncherActivity and starts ExitActivity with the intent it
 * recorded. The first test checks that cached promos whose image files exist fill their slots and
 * that Exit closes both screens. The second checks that the page closes at once when no promo
 * image can be shown.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.exitpage.AdsCache;
import com.ralrodor.dslr.camera.effect.blur.image.exitpage.ExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    private static String entry(String name, File image) {
        return "{\"app_name\":\"" + name + "\",\"app_link\":\"market://details?id=com.example." + name
                + "\",\"local_url\":\"" + image.getAbsolutePath() + "\",\"app_icon\":\"\",\"version\":1}";
    }

    /**
     * Wraps the given entries in a top-level "data" array. The parent folders are created first,
     * so the write also works on fresh storage where the cache folder does not exist yet.
     */
    private static void writeCache(String... entries) throws Exception {
        File cache = new File(AdsCache.cacheFilePath);
        cache.getParentFile().mkdirs();
        FileWriter out = new FileWriter(cache);
        out.write("{\"data\":[" + String.join(",", entries) + "]}");
        out.close();
    }

    /** Back on home opens the exit page for request 40, the same way the home screen does it. */
    private static ShadowActivity.IntentForResult backOnHome(LauncherActivity home) {
        home.onBackPressed();
        // Robolectric only records the start request, so the exit page is taken from that record
        // rather than actually shown.
        ShadowActivity.IntentForResult exit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(40, exit.requestCode);
        return exit;
    }

    @Test
    public void exitPageShowsCachedPromosAndItsExitClosesTheApp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "promo");
        File one = TestSupport.writePng(TestSupport.codedPhoto(40, 30), new File(dir, "one.png"));
        File two = TestSupport.writePng(TestSupport.codedPhoto(40, 30), new File(dir, "two.png"));
        // The middle entry points at none.png, which is never written, so only the first and third
        // promos have an image on disk.
        writeCache(entry("One", one), entry("Missing", new File(dir, "none.png")), entry("Two", two));

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity.IntentForResult request = backOnHome(home);
        // Starting ExitActivity with the recorded intent reproduces what the home screen asked
        // for, extras included.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
        assertFalse(exit.isFinishing());
        assertEquals("One", ((TextView) exit.findViewById(R.id.app_title_1)).getText().toString());
        // The slot for the promo without an image stays blank and Two stays in slot 3, so slots
        // follow cache order and are not packed together.
        assertEquals("", ((TextView) exit.findViewById(R.id.app_title_2)).getText().toString());
        assertEquals("Two", ((TextView) exit.findViewById(R.id.app_title_3)).getText().toString());
        // The 40 matches the width of the 40x30 photo written for One, showing its own file was
        // loaded.
        assertEquals(40, ((ImageView) exit.findViewById(R.id.app_image_1)).getDrawable().getIntrinsicWidth());
        assertNull(((ImageView) exit.findViewById(R.id.app_image_2)).getDrawable());
        assertNotNull(((ImageView) exit.findViewById(R.id.app_image_3)).getDrawable());

        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        // Feeding the exit page's RESULT_OK back to home under the recorded intent is what makes
        // home finish as well.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitPageClosesAtOnceWithoutCachedPromoImages() throws Exception {
        // With no cache file at all, the exit page has nothing to show and finishes as soon as it
        // is set up.
        new File(AdsCache.cacheFilePath).delete();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, backOnHome(home).intent).setup().get();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // A cache whose only entry names an image that was never written behaves the same as
        // having no cache.
        writeCache(entry("Gone", new File(Environment.getExternalStorageDirectory(), "promo/gone.png")));
        // backOnHome is called again on the same home screen and pulls the next recorded start, so
        // each exit page gets its own request.
        exit = Robolectric.buildActivity(ExitActivity.class, backOnHome(home).intent).setup().get();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }
}
