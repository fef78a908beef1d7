/*
 * Exercises MyShareActivity on a saved 40x30 photo. setUp registers the app's FileProvider so the
 * content URIs put into share intents can be opened and decoded. Clicks run only after the button
 * animation, so click() advances the main looper by a second before reading the next started
 * activity. The tests cover clearing the input folder, the chooser, the home button, the per-app
 * share buttons and setting the photo as wallpaper. The wallpaper test also drives the live
 * wallpaper service on a fake surface to check how the copy is scaled.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.View;

import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;
import com.ralrodor.dslr.camera.effect.blur.image.storage.ImageInputDirectory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The saved editor output that every test shares, written fresh in setUp.
     */
    private File saved;
    private MyShareActivity share;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
        // The app's FileProvider, as the manifest declares it, so a test can read what is shared.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveContentProvider(getClass().getPackage().getName() + ".provider",
                        PackageManager.GET_META_DATA));
        saved = TestSupport.writePng(TestSupport.codedPhoto(40, 30),
                new File(Environment.getExternalStorageDirectory(), "Dslr Camera Effect/blur_1.png"));
    }

    /** Opens the share screen the way the editors do after saving. */
    private void openShare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShareActivity.class)
                .putExtra("share_path", saved.getAbsolutePath());
        share = Robolectric.buildActivity(MyShareActivity.class, intent).setup().get();
        // Runs work posted during setup, such as the clearing of the input folder, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click only starts the button's animation; its action runs when the animation ends. */
    private Intent click(int id) {
        share.findViewById(id).performClick();
        // A second covers the button animation; without it no activity would have been started yet
        // and the call would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(share).getNextStartedActivity();
    }

    private Bitmap streamed(Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is read through the FileProvider under the shared URI, which proves another
        // app could read it; the try block closes the stream.
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void shareScreenClearsTheInputsSharesThroughTheChooserAndGoesHome() throws Exception {
        File input = TestSupport.writePng(TestSupport.codedPhoto(4, 4),
                new File(ImageInputDirectory.getImageInputPath(), "crop.png"));
        openShare();
        // Opening the share screen empties the folder the editors read their input from.
        assertEquals(0, input.getParentFile().list().length);

        // Opened from an editor (no "isFrom"): no delete.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.delete_lay).getVisibility());
        assertNull(click(R.id.delete));
        assertNull(ShadowDialog.getLatestDialog());

        Intent chooser = click(R.id.more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Bitmap sent = streamed((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // This photo encodes x in red and y in green, so pixel (5, 4) is red 5, green 4, with blue
        // 100.
        assertEquals(0xff05_0464, sent.getPixel(5, 4));

        Intent home = click(R.id.home);
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP sends the user back to the existing home screen and removes the editor screens
        // above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareAppsGiveAToastWhenMissingAndGetTheImageWhenInstalled() throws Exception {
        openShare();
        int[] buttons = {R.id.facebook, R.id.whatsapp, R.id.twitter, R.id.instagram};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android"};
        String[] names = {"Facebook", "WhatsApp", "Twitter", "Instagram"};
        for (int i = 0; i < buttons.length; i++) {
            // With the app not installed the click starts nothing and shows a toast naming it.
            assertNull(click(buttons[i]));
            assertEquals(names[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

            PackageInfo app = new PackageInfo();
            app.packageName = packages[i];
            // After the package is registered, the same button sends the image only to that
            // package.
            shadowOf(share.getPackageManager()).installPackage(app);
            Intent send = click(buttons[i]);
            assertEquals(packages[i], send.getPackage());
            assertEquals(40, streamed(send).getWidth());
        }
    }

    @Test
    public void setWallpaperKeepsACopyThatTheLiveWallpaperDrawsScaledToFill() throws Exception {
        openShare();
        Intent preview = click(R.id.setwall);
        File copy = new File(saved.getParentFile(), ".wallpaper/wallpaper.png");
        // The wallpaper keeps a byte-for-byte copy in a hidden folder, and its path is stored in
        // the default preferences under bgImagePref.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(share)
                .getString("bgImagePref", null));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        ComponentName wallpaper = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The named component is the wallpaper service the manifest declares.
        assertEquals(SunsetClock.class.getName(), share.getPackageManager().getServiceInfo(wallpaper, 0).name);

        saved.delete(); // the wallpaper keeps its own copy
        WallpaperService service = Robolectric.setupService(SunsetClock.class);
        Bitmap screen = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // A proxy stands in for the surface holder: lockCanvas returns the test's canvas and every
        // other method returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
        // A surface change to 80x120 makes the engine draw the stored wallpaper image onto that
        // canvas.
        service.onCreateEngine().onSurfaceChanged(holder, PixelFormat.RGBA_8888, 80, 120);

        // The 40x30 photo (red = x, green = y) is stretched 2x across and 4x down.
        int[][] probes = {{0, 0}, {79, 119}, {41, 62}, {10, 100}};
        for (int[] p : probes) {
            int pixel = screen.getPixel(p[0], p[1]);
            assertEquals(0xff, pixel >>> 24);
            assertEquals(p[0] / 2.0, (pixel >> 16 & 0xff), 1.0);
            assertEquals(p[1] / 4.0, (pixel >> 8 & 0xff), 1.0);
            // Blue stays 100 everywhere, so the drawn pixels come from the photo and not from a
            // cleared canvas.
            assertEquals(100, pixel & 0xff);
        }
    }
}
