/*
 * Checks the crop screen that sits between the gallery and each tool's editor. setUp writes a
 * 200x150 coded photo and builds the Intent with the gallery's extras. open() starts CropImage
 * from that Intent and idles the looper, so the view is laid out before touch points are computed
 * from its size. One test drags the crop rectangle's corner and body, then checks the saved
 * region's size and corner pixels. The other checks which editor Done starts for each
 * LauncherActivity.galleryPosition from 1 to 6, and that Cancel starts none.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.CaptureLayout;
import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.EraseBlur;
import com.ralrodor.dslr.camera.effect.blur.image.Focus.GradientFocus;
import com.ralrodor.dslr.camera.effect.blur.image.activity.CroppingActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.crop.CropImage;
import com.ralrodor.dslr.camera.effect.blur.image.storage.ImageInputDirectory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /**
     * Rebuilt before every test, so each screen opened gets the same extras.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
        File photo = TestSupport.writePng(TestSupport.codedPhoto(200, 150),
                new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
        // The extras the gallery sends.
        request = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", photo.getPath()).putExtra("scale", true)
                .putExtra("aspectX", 0).putExtra("aspectY", 0).putExtra("outputX", 0).putExtra("outputY", 0);
    }

    private CropImage open() {
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    @Test
    public void resizedAndMovedRectangleIsSavedAndHandedToTheEditor() {
        LauncherActivity.galleryPosition = 1;
        CropImage crop = open();
        View view = ((FrameLayout) crop.findViewById(R.id.crop_frame)).getChildAt(0);
        // The photo fits the view with its aspect kept: scale is the smaller ratio, and ox, oy
        // centre it. For example, a 400x600 view gives min(2, 4) = 2, so the 400x300 photo sits at
        // oy = 150.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 150f);
        float ox = (view.getWidth() - 200 * scale) / 2, oy = (view.getHeight() - 150 * scale) / 2;
        // 10 dp in pixels, so the touch lands close enough to grab the corner at any screen
        // density.
        float near = 10 * crop.getResources().getDisplayMetrics().density;

        // The rectangle starts at 20..180 x 15..135. Take its bottom-right corner from 10 dp away
        // and put it at (160, 120); then move the rectangle by (-10, +5).
        TestSupport.drag(view, ox + 180 * scale - near, oy + 135 * scale - near,
                ox + 170 * scale, oy + 128 * scale, ox + 160 * scale, oy + 120 * scale);
        // Starting at (90, 70), inside the rectangle, this drag moves it instead of resizing it.
        TestSupport.drag(view, ox + 90 * scale, oy + 70 * scale, ox + 85 * scale, oy + 72 * scale,
                ox + 80 * scale, oy + 75 * scale);
        crop.findViewById(R.id.crop_done).performClick();

        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), editor.getComponent().getClassName());
        File saved = new File(editor.getStringExtra("path"));
        assertEquals(new File(ImageInputDirectory.getImageInputPath()), saved.getParentFile());
        Bitmap region = BitmapFactory.decodeFile(saved.getPath());
        // The corner at (160, 120) makes the rectangle 20..160 x 15..120, which is 140x105; the
        // move shifts it to 10..150 x 20..125 without changing its size.
        assertEquals(140, region.getWidth());
        assertEquals(105, region.getHeight());
        // The coded photo's corner pixels show where the region was cut, not only how big it is.
        assertEquals(0xff0a1464, region.getPixel(0, 0));
        assertEquals(0xff957c64, region.getPixel(139, 104));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void doneOpensTheEditorOfEachToolAndCancelOpensNone() {
        // Indexed by position - 1: positions 1 and 6 go to CroppingActivity, and 4 and 5 both go
        // to GradientFocus.
        Class<?>[] editors = {CroppingActivity.class, EraseBlur.class, CaptureLayout.class,
                GradientFocus.class, GradientFocus.class, CroppingActivity.class};
        for (int position = 1; position <= 6; position++) {
            LauncherActivity.galleryPosition = position;
            CropImage crop = open();
            crop.findViewById(R.id.crop_done).performClick();
            assertEquals("position " + position, editors[position - 1].getName(),
                    shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        }

        // One more fresh screen; the position left over from the loop, 6, does not matter because
        // Cancel starts nothing.
        CropImage crop = open();
        crop.findViewById(R.id.crop_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }
}
