/*
 * Tests the touch-blur tools: the TouchBlurActivity buttons that open the gallery, then EraseBlur,
 * where a stroke wipes the blur to show the sharp photo, then the CaptureLayout to CreateBlur
 * path, where a stroke clears the sharp layer to show the blur. A striped photo makes sharpness
 * measurable through the spread of red along a row. The save tests keep the save task queued with
 * TestSupport.holdAsyncTasks, act on the screen while it waits, then run it. This shows that Done
 * captures the picture as it was when pressed. savedPng checks that the share Intent names an
 * existing file in the ImageEffects.storageDirName folder.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.CaptureLayout;
import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.CreateBlur;
import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.EraseBlur;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.TouchBlurActivity;
import com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery.RecentGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EraseCreateBlurTest {

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    /** A photo of 4 px black and white stripes: sharp it swings 0..255 along a row, blurred it is grey. */
    private static File stripedPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                // The stripe index is x / 4: x 0..3 is black and 4..7 is white, so any 24 px run
                // crosses six stripes.
                photo.setPixel(x, y, (x / 4) % 2 == 0 ? 0xff000000 : 0xffffffff);
            }
        }
        return TestSupport.writePng(photo, new File(Environment.getExternalStorageDirectory(), "made/stripes.png"));
    }

    /** Largest minus smallest red value in the 24 px of row y around x. */
    private static int contrast(Bitmap image, int x, int y) {
        int min = 255, max = 0;
        // The window is x - 12 to x + 11; the caller must keep it inside the image.
        for (int i = x - 12; i < x + 12; i++) {
            // Takes red out of the packed ARGB int by shift and mask.
            int red = (image.getPixel(i, y) >> 16) & 0xff;
            min = Math.min(min, red);
            max = Math.max(max, red);
        }
        return max - min;
    }

    private static File savedPng(Intent share) {
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("share_path"));
        assertTrue(saved.exists());
        assertEquals(new File(Environment.getExternalStorageDirectory(), ImageEffects.storageDirName),
                saved.getParentFile());
        return saved;
    }

    @Test
    public void touchBlurButtonsOpenTheGalleryForEraseAndCreate() {
        TouchBlurActivity touch = Robolectric.buildActivity(TouchBlurActivity.class).setup().get();
        // Each pair holds a button id and the pos extra expected from it; the same number must
        // also land in LauncherActivity.galleryPosition.
        int[][] buttons = {{R.id.eraseblur, 2}, {R.id.createblur, 3}};
        for (int[] button : buttons) {
            TestSupport.press(touch.findViewById(button[0]));
            Intent gallery = TestSupport.nextStarted(touch);
            assertEquals(RecentGalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(button[1], gallery.getIntExtra("pos", 0));
            assertEquals(button[1], LauncherActivity.galleryPosition);
        }
    }

    @Test
    public void eraseBlurRevealsTheSharpPhotoUnderTheStrokeAndSavesIt() throws Exception {
        Intent intent = new Intent().putExtra("path", stripedPhoto().getAbsolutePath());
        EraseBlur erase = Robolectric.buildActivity(EraseBlur.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup eraseLayout = erase.findViewById(R.id.eraseLayout);
        assertEquals(1, eraseLayout.getChildCount());
        View eraseView = eraseLayout.getChildAt(0);
        View photo = erase.findViewById(R.id.frontImage);
        // The photo fills the width and sits centred; strokes land 120 px above the finger.
        int top = (photo.getHeight() - 320) / 2;
        // For example, in a 480 px high view top is 80, so the finger runs at y 360 and the stroke
        // at y 240, which is the photo's middle row 160.
        float fingerY = top + 160 + 120;
        TestSupport.drag(eraseView, 40, fingerY, 160, fingerY, 280, fingerY);
        // Robolectric draws no frames; the one a screen draws after the stroke burns it into the view.
        Bitmap frame = Bitmap.createBitmap(320, photo.getHeight(), Bitmap.Config.ARGB_8888);
        eraseView.draw(new Canvas(frame));

        // Done saves the screen as it was pressed: a stroke made while it saves is not in the picture.
        List<Runnable> saving = TestSupport.holdAsyncTasks();
        TestSupport.press(erase.findViewById(R.id.done));
        // This stroke comes 100 px higher and after Done, so it must not reach the saved file; the
        // "blurred elsewhere" check reads that row.
        TestSupport.drag(eraseView, 40, fingerY - 100, 280, fingerY - 100);
        eraseView.draw(new Canvas(frame));
        // The held save runs only now, after the late stroke.
        saving.remove(0).run();
        Bitmap saved = BitmapFactory.decodeFile(savedPng(TestSupport.nextStarted(erase)).getPath());
        assertEquals(320, saved.getWidth());
        assertTrue("sharp under the stroke", contrast(saved, 160, saved.getHeight() / 2) > 200);
        assertTrue("blurred elsewhere", contrast(saved, 160, saved.getHeight() / 2 - 100) < 60);

        // A save that fails says so and opens no share screen.
        File folder = new File(Environment.getExternalStorageDirectory(), ImageEffects.storageDirName);
        // Deleting the folder and putting a plain file at its path makes the next save fail.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        folder.createNewFile();
        TestSupport.press(erase.findViewById(R.id.done));
        // This is the second held task, the save that fails.
        saving.remove(0).run();
        // Idling lets the toast posted to the main thread appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(erase).getNextStartedActivity());
    }

    /** The alpha at (x, y) of the frame that the view draws now. */
    private static int alphaInFrame(View view, int x, int y) {
        // The frame matches the view's size, so x and y are view coordinates.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // The unsigned shift gives alpha as 0..255 with no sign extension.
        return frame.getPixel(x, y) >>> 24;
    }

    @Test
    public void captureLayoutHandsThePhotoToCreateBlurWhichSavesIt() throws Exception {
        Intent intent = new Intent().putExtra("path", stripedPhoto().getAbsolutePath());
        ActivityController<CaptureLayout> capture = Robolectric.buildActivity(CaptureLayout.class, intent).setup();
        // setup alone is enough for CaptureLayout to start CreateBlur.
        Intent next = TestSupport.nextStarted(capture.get());
        assertEquals(CreateBlur.class.getName(), next.getComponent().getClassName());
        // CaptureLayout is gone once it has handed the photo over.
        capture.destroy();
        // The static field still holds the photo after the activity is destroyed.
        assertNotNull(CaptureLayout.capturedBitmap);

        CreateBlur create = Robolectric.buildActivity(CreateBlur.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.blur_layout)).getChildCount());
        ViewGroup sharpLayer = create.findViewById(R.id.main_layout);
        assertEquals(1, sharpLayer.getChildCount());
        View sharp = sharpLayer.getChildAt(0);
        int y = sharp.getHeight() / 2;
        // The stroke lands 120 px above the finger, which is the sharp view's middle row.
        float fingerY = y + 120;
        // The stroke shows in the frame drawn while it is made; undo takes it away, redo brings it back.
        TestSupport.touch(sharp, MotionEvent.ACTION_DOWN, 40, fingerY);
        TestSupport.touch(sharp, MotionEvent.ACTION_MOVE, 160, fingerY);
        TestSupport.touch(sharp, MotionEvent.ACTION_MOVE, 280, fingerY);
        // While the stroke is live, the sharp layer under it has been cleared below alpha 200.
        assertTrue(alphaInFrame(sharp, 120, y) < 200);
        TestSupport.touch(sharp, MotionEvent.ACTION_UP, 280, fingerY);
        TestSupport.press(create.findViewById(R.id.icundo));
        assertEquals(255, alphaInFrame(sharp, 120, y));
        TestSupport.press(create.findViewById(R.id.redo));
        assertTrue(alphaInFrame(sharp, 120, y) < 200);

        // Done saves the screen as it was pressed: an undo while it saves is not in the picture.
        List<Runnable> saving = TestSupport.holdAsyncTasks();
        TestSupport.press(create.findViewById(R.id.done));
        // An undo after Done must not reach the saved picture.
        TestSupport.press(create.findViewById(R.id.icundo));
        saving.remove(0).run();
        Bitmap saved = BitmapFactory.decodeFile(savedPng(TestSupport.nextStarted(create)).getPath());
        // The stroke clears the sharp layer in a soft band across the photo, showing the blur below
        // (the first and last 20 rows are the blur's soft edge).
        int least = 255;
        for (int row = 20; row < saved.getHeight() - 20; row++) {
            least = Math.min(least, contrast(saved, saved.getWidth() / 2, row));
        }
        assertTrue("blurred under the stroke", least < 150);
        // Row 20 is far from the stroke along the middle row, so the sharp stripes are still
        // there.
        assertTrue("sharp elsewhere", contrast(saved, saved.getWidth() / 2, 20) > 200);
    }
}
