/*
 * Drives the background-blur path from start to finish under Robolectric. A photo is traced in
 * CroppingActivity, trimmed in the MainActivity eraser, given a background effect in BgActivity
 * and saved for MyShareActivity. Each screen is built from the Intent the previous one started.
 * The bitmaps pass between screens through static fields such as CroppingActivity.resultBitmap and
 * MainActivity.resultBitmap, which the tests also read or set directly. A checkerboard photo makes
 * sharpness measurable: contrast gives a wide spread where squares are kept and a small one where
 * they are blurred. LauncherActivity.galleryPosition, 1 or 6 here, changes what BgActivity's
 * effect list holds.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralrodor.dslr.camera.effect.blur.image.activity.BgActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.CroppingActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MainActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;
import com.ralrodor.dslr.camera.effect.blur.image.views.SomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundBlurTest {

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    /** Black and white squares of 10 px: sharp where kept, grey where blurred. */
    static Bitmap checkers(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The parity of the two square indices picks the colour: at (15, 3) it is 1 + 0 =
                // 1, odd, so white; at (25, 25) it is 2 + 2 = 4, so black.
                photo.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return photo;
    }

    /** Largest minus smallest red value in the square of side 2r around (x, y). */
    static int contrast(Bitmap bitmap, int x, int y, int r) {
        int min = 255, max = 0;
        // Both bounds are inclusive, so the window is 2r + 1 px wide; no bounds check is made, so
        // the caller must keep x ± r and y ± r inside the bitmap or getPixel throws.
        for (int j = y - r; j <= y + r; j++) {
            for (int i = x - r; i <= x + r; i++) {
                // Only red is read, which is enough on a black and white picture because all
                // channels move together.
                int red = Color.red(bitmap.getPixel(i, j));
                min = Math.min(min, red);
                max = Math.max(max, red);
            }
        }
        return max - min;
    }

    static Bitmap shown(BgActivity activity) {
        ImageView picture = activity.findViewById(R.id.bg_picture);
        // Reads the bitmap on bg_picture at this moment; this throws ClassCastException if the
        // drawable is not a BitmapDrawable.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap();
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracedSubjectIsErasedThenSavedSharpOverABlurredPhoto() throws Exception {
        LauncherActivity.galleryPosition = 1;
        File file = TestSupport.writePng(checkers(320, 400),
                new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"));
        Intent cropIntent = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class)
                .putExtra("path", file.getAbsolutePath());
        CroppingActivity crop = Robolectric.buildActivity(CroppingActivity.class, cropIntent).setup().get();
        idle();
        SomeView someView = crop.findViewById(R.id.customview);
        assertEquals(View.VISIBLE, someView.getVisibility());

        // Traces a closed square from (60, 60) back to (60, 60), enclosing the middle of the
        // photo.
        TestSupport.drag(someView, 60, 60, 260, 60, 260, 260, 60, 260, 60, 60);
        TestSupport.press(crop.findViewById(R.id.crop_ok));
        Bitmap traced = CroppingActivity.resultBitmap;
        // Outside the trace the result is transparent; inside it, the result matches the source
        // photo pixel for pixel.
        assertEquals(0, Color.alpha(traced.getPixel(30, 30)));
        assertEquals(CroppingActivity.sourceBitmap.getPixel(160, 160), traced.getPixel(160, 160));
        Intent toEraser = TestSupport.nextStarted(crop);
        assertEquals(MainActivity.class.getName(), toEraser.getComponent().getClassName());

        MainActivity eraser = Robolectric.buildActivity(MainActivity.class, toEraser).setup().get();
        TestSupport.waitUntil("the eraser canvas", () -> MainActivity.canvasView != null
                && MainActivity.canvasView.getParent() == eraser.findViewById(R.id.mainLayout));
        // The loading dialog is still showing once the canvas is in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Bitmap before = MainActivity.canvasView.getResultBitmap();
        assertEquals(255, Color.alpha(before.getPixel(110, 100)));
        View undo = eraser.findViewById(R.id.erase_undo);
        // An alpha of 0.3 marks undo as unavailable before any stroke; after one stroke it becomes
        // 1.
        assertEquals(0.3f, undo.getAlpha(), 0f);

        // The cut-out (224x278 here) is centred in the 320 px wide canvas; the trace spans 42..182
        // in it. The finger runs along y 160, so the erased line is 60 px higher, at y 100.
        float left = (MainActivity.canvasView.getWidth() - before.getWidth()) / 2f;
        TestSupport.drag(MainActivity.canvasView, left + 70, 160, left + 110, 160, left + 150, 160);
        assertEquals(1f, undo.getAlpha(), 0f);
        Bitmap erased = MainActivity.canvasView.getResultBitmap();
        TestSupport.press(undo);
        // Undo must give back the exact pre-stroke pixels and redo the exact erased ones; the last
        // check shows the stroke changed something, so the two sameAs checks are not trivially
        // true.
        assertTrue(MainActivity.canvasView.getResultBitmap().sameAs(before));
        TestSupport.press(eraser.findViewById(R.id.erase_redo));
        assertTrue(MainActivity.canvasView.getResultBitmap().sameAs(erased));
        assertFalse(erased.sameAs(before));

        TestSupport.press(eraser.findViewById(R.id.eraser_back));
        Bitmap subject = MainActivity.resultBitmap;
        // (110, 100) is on the erased line; (110, 160) and (60, 130) are inside the trace but off
        // the line; (20, 230) was never traced, so it is transparent.
        assertEquals(0, Color.alpha(subject.getPixel(110, 100)));
        assertEquals(255, Color.alpha(subject.getPixel(110, 160)));
        assertEquals(255, Color.alpha(subject.getPixel(60, 130)));
        assertEquals(0, Color.alpha(subject.getPixel(20, 230)));
        Intent toBg = TestSupport.nextStarted(eraser);
        assertEquals(BgActivity.class.getName(), toBg.getComponent().getClassName());

        BgActivity bg = Robolectric.buildActivity(BgActivity.class, toBg).setup().get();
        idle();
        Bitmap first = shown(bg);
        RecyclerView effects = bg.findViewById(R.id.bg_effects);
        // Picks the effect at adapter position 3 by clicking its image, as a user would.
        effects.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv).performClick();
        Bitmap chosen = shown(bg);
        assertFalse(chosen.sameAs(first));
        // A subject pixel is the same under both effects; only the background differs.
        assertEquals(first.getPixel(110, 160), chosen.getPixel(110, 160));

        bg.findViewById(R.id.done).performClick();
        Intent toShare = TestSupport.nextStarted(bg);
        assertEquals(MyShareActivity.class.getName(), toShare.getComponent().getClassName());
        String path = toShare.getStringExtra("share_path");
        // The path serves as the failure message, so a failing run shows where the file went.
        assertTrue(path, path.startsWith(new File(Environment.getExternalStorageDirectory(),
                "Dslr Camera Effect").getAbsolutePath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(saved.sameAs(chosen));
        // Subject pixels are the cut-out's own; outside it the squares have gone grey.
        for (int[] p : new int[][] {{110, 160}, {60, 130}, {150, 70}}) {
            assertEquals(subject.getPixel(p[0], p[1]), saved.getPixel(p[0], p[1]));
        }
        // Scaling the source to the subject's size lets the same coordinates compare the photo
        // before and after the blur.
        Bitmap photo = Bitmap.createScaledBitmap(CroppingActivity.sourceBitmap,
                subject.getWidth(), subject.getHeight(), true);
        // The 17x17 window at (20, 230) spans 12..28 x 222..238 and so crosses square edges at x
        // 20 and y 230; sharp, it spreads over 200, and blurred it must stay under 40.
        assertTrue(contrast(photo, 20, 230, 8) > 200);
        assertTrue(contrast(saved, 20, 230, 8) < 40);
    }

    @Test
    public void cropOkWithNothingTracedStaysWithAToast() throws Exception {
        // Cleared first, so the null check at the end proves this press stored nothing, rather
        // than an earlier test having left nothing.
        CroppingActivity.resultBitmap = null;
        File file = TestSupport.writePng(checkers(100, 100),
                new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"));
        CroppingActivity crop = Robolectric.buildActivity(CroppingActivity.class,
                new Intent().putExtra("path", file.getAbsolutePath())).setup().get();
        idle();
        TestSupport.press(crop.findViewById(R.id.crop_ok));
        idle();
        assertEquals("Please Select Through Out The Edge To Focus", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertNull(CroppingActivity.resultBitmap);
    }

    @Test
    public void shapesBlurLaysTheChosenShapeBehindTheSubjectAndSaves() throws Exception {
        LauncherActivity.galleryPosition = 6;
        // The statics are set directly, skipping the crop and eraser screens.
        CroppingActivity.sourceBitmap = checkers(200, 240);
        // A transparent cut-out with a solid red block at 80..119 x 90..149 serves as the subject.
        Bitmap cutOut = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        for (int y = 90; y < 150; y++) {
            for (int x = 80; x < 120; x++) {
                cutOut.setPixel(x, y, Color.RED);
            }
        }
        MainActivity.resultBitmap = cutOut;
        BgActivity bg = Robolectric.buildActivity(BgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BgActivity.class)).setup().get();
        idle();
        RecyclerView shapes = bg.findViewById(R.id.bg_effects);
        // At position 6 the list holds three entries.
        assertEquals(3, shapes.getAdapter().getItemCount());
        Bitmap plain = shown(bg);
        shapes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        Bitmap withShape = shown(bg);
        // (60, 120) is outside the red block, so the shape changes it; (100, 120) is inside, so
        // the subject stays on top.
        assertNotEquals(plain.getPixel(60, 120), withShape.getPixel(60, 120));
        assertEquals(Color.RED, withShape.getPixel(100, 120));

        bg.findViewById(R.id.done).performClick();
        Intent toShare = TestSupport.nextStarted(bg);
        assertEquals(MyShareActivity.class.getName(), toShare.getComponent().getClassName());
        assertTrue(BitmapFactory.decodeFile(toShare.getStringExtra("share_path")).sameAs(withShape));
    }
}
