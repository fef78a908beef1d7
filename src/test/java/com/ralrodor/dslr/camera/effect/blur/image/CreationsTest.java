/*
 * Exercises the creations gallery reached from the home screen. It lists the images in the "Dslr
 * Camera Effect" folder of external storage, opens one in MyShareActivity on a tap, and drops it
 * from the grid after a confirmed delete. Each screen is built from the Intent the previous one
 * started. The share screen's result is fed back by hand with receiveResult, since Robolectric
 * does not deliver results between activities by itself. A last test checks the two store links on
 * the home screen.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyCreationsActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    private File creations;

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
        creations = new File(Environment.getExternalStorageDirectory(), "Dslr Camera Effect");
    }

    /**
     * Idling after each setup lets posted work finish before the caller inspects the screen.
     */
    private MyCreationsActivity openCreationsFromHome() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.press(home.findViewById(R.id.creations));
        Intent intent = TestSupport.nextStarted(home);
        assertEquals(MyCreationsActivity.class.getName(), intent.getComponent().getClassName());
        MyCreationsActivity screen = Robolectric.buildActivity(MyCreationsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void creationsListTheSavedPngsAndADeletedOneLeavesTheGrid() throws Exception {
        File first = TestSupport.writePng(TestSupport.codedPhoto(30, 20), new File(creations, "one.png"));
        File second = TestSupport.writePng(TestSupport.codedPhoto(20, 30), new File(creations, "two.png"));
        // This is a PNG with a .txt name, and the grid still counts 2, so files are chosen by
        // name, not by content.
        TestSupport.writePng(TestSupport.codedPhoto(5, 5), new File(creations, "notes.txt"));

        MyCreationsActivity screen = openCreationsFromHome();
        GridView grid = screen.findViewById(R.id.creations_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.noImage).getVisibility());

        // A finger on the second thumbnail, where it lies in the window: the grid must have room.
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(1);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // The tap goes to the decor view at the cell's centre in window coordinates, so it passes
        // through normal touch dispatch rather than calling the cell directly.
        TestSupport.drag(screen.getWindow().getDecorView(),
                at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
        // One second of fake time lets any delayed or posted open run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = TestSupport.nextStarted(screen);
        assertEquals(MyShareActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFrom", false));
        File chosen = new File(open.getStringExtra("share_path"));
        // The adapter item is a bare file name, resolved against the creations folder.
        assertEquals(new File(creations, (String) grid.getAdapter().getItem(1)), chosen);

        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming deletes the file, finishes the share screen with RESULT_OK and sets the
        // static imageDeleted flag.
        confirm.findViewById(R.id.yes).performClick();
        assertFalse(chosen.exists());
        assertTrue(share.isFinishing());
        assertTrue(MyShareActivity.imageDeleted);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // receiveResult answers with the request code the grid started the share screen with (12345)
        shadowOf(screen).receiveResult(open, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        // Only the file that was not chosen is left; the test does not assume which of the two the
        // grid put second.
        assertEquals(1, grid.getAdapter().getCount());
        File left = chosen.equals(first) ? second : first;
        assertEquals(left.getName(), grid.getAdapter().getItem(0));
    }

    @Test
    public void anEmptyFolderShowsThePlaceholderAndAToast() {
        // With no files written, the placeholder shows and a toast explains why.
        MyCreationsActivity screen = openCreationsFromHome();
        assertEquals(0, ((GridView) screen.findViewById(R.id.creations_gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noImage).getVisibility());
        assertEquals("You don't have any Creations", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsAndRateUsOpenTheStore() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.press(home.findViewById(R.id.moreappas));
        // Each started Intent is read right after its own press, so the two links are checked in
        // order.
        Intent moreApps = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Tri%20Core&hl=en",
                moreApps.getDataString());
        TestSupport.press(home.findViewById(R.id.rateus));
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralrodor.dslr.camera.effect.blur.image&hl=en",
                rate.getDataString());
    }
}
