/*
 * Covers the focus-blur flow. It checks that the circle and gradient buttons on CircleBlurActivity
 * open the gallery while setting the shared LauncherActivity.galleryPosition. It then checks that
 * GradientFocus, given a cropped photo, cuts a circle or a horizontal band out of the blurred
 * overlay depending on that position. Finally it checks that Done shows a loading dialog, saves
 * the result at screen width and hands it to MyShareActivity.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.ralrodor.dslr.camera.effect.blur.image.Focus.GradientFocus;
import com.ralrodor.dslr.camera.effect.blur.image.activity.CircleBlurActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;
import com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery.RecentGalleryActivity;
import com.ralrodor.dslr.camera.effect.blur.image.storage.ImageInputDirectory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FocusBlurTest {

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    @Test
    public void circleAndGradientButtonsOpenTheGalleryAtPositions4And5() {
        CircleBlurActivity focus = Robolectric.buildActivity(CircleBlurActivity.class).setup().get();
        // The button also stores its position in the static LauncherActivity.galleryPosition, so
        // the later editor knows which focus shape to use.
        TestSupport.press(focus.findViewById(R.id.circleblur));
        assertGallery(TestSupport.nextStarted(focus), 4);
        assertEquals(4, LauncherActivity.galleryPosition);
        TestSupport.press(focus.findViewById(R.id.gradientblur));
        assertGallery(TestSupport.nextStarted(focus), 5);
        assertEquals(5, LauncherActivity.galleryPosition);
    }

    @Test
    public void circleFocusesACircleAndGradientABandThenDoneSavesAndShares() throws Exception {
        File cropped = TestSupport.writePng(TestSupport.codedPhoto(200, 150),
                new File(ImageInputDirectory.getImageInputPath(), "1.png"));
        Intent fromCrop = new Intent(RuntimeEnvironment.getApplication(), GradientFocus.class)
                .putExtra("path", cropped.getAbsolutePath());
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Picks a row between two fixed fractions of the screen width. For a width of 1080 the
        // fractions give 100 and 400, so middle is 250.
        int middle = ((int) (width / 10.8) + (int) (width / 2.7)) / 2;

        // A tap on the photo shows the blurred photo with the focus area cut out (transparent).
        LauncherActivity.galleryPosition = 4;
        Bitmap circle = tapAndShow(Robolectric.buildActivity(GradientFocus.class, fromCrop).setup().get());
        LauncherActivity.galleryPosition = 5;
        GradientFocus gradient = Robolectric.buildActivity(GradientFocus.class, fromCrop).setup().get();
        Bitmap band = tapAndShow(gradient);
        // At the centre column both shapes leave the overlay see-through, so the sharp photo shows
        // through.
        assertTrue(Color.alpha(circle.getPixel(width / 2, middle)) < 10);
        assertTrue(Color.alpha(band.getPixel(width / 2, middle)) < 10);
        // At width/16 (67 for a width of 1080) the circle no longer covers the pixel and the
        // overlay is opaque, but the band spans the whole row and stays see-through.
        assertTrue(Color.alpha(circle.getPixel(width / 16, middle)) > 245);
        assertTrue(Color.alpha(band.getPixel(width / 16, middle)) < 10);

        TestSupport.press(gradient.findViewById(R.id.done));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(loading.findViewById(R.id.loading_ring) != null);
        // The loading dialog is up until the share screen is started, then it is dismissed.
        Intent share = TestSupport.nextStarted(gradient);
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        assertFalse(loading.isShowing());
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), ImageEffects.storageDirName),
                saved.getParentFile());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(width, result.getWidth());
        // The saved image is scaled to the screen width and keeps the 200x150 aspect ratio; a
        // width of 1080 gives a height of 810.
        assertEquals(width * 150 / 200, result.getHeight());
    }

    private static Bitmap tapAndShow(GradientFocus focus) {
        // Runs the work posted during setup first, so the tap hits a view whose photo is already
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.press(focus.findViewById(R.id.touchiv));
        // Returns the overlay bitmap, in which the focus area is transparent.
        return ((BitmapDrawable) ((ImageView) focus.findViewById(R.id.background)).getDrawable()).getBitmap();
    }

    private static void assertGallery(Intent intent, int pos) {
        assertEquals(RecentGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a missing "pos" extra fail instead of passing as 0.
        assertEquals(pos, intent.getIntExtra("pos", -1));
    }
}
