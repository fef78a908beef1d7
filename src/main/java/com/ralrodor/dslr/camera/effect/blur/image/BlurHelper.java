/*
 * Shrinks, blurs and rescales bitmaps for the blur screens, and fits bitmaps into a bounding box.
 * Both methods return new bitmaps made by Bitmap.createScaledBitmap, and the lazily created single
 * instance holds no state.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import android.graphics.Bitmap;

/**
 * Blurs and fits bitmaps for the create-blur editor.
 */
public class BlurHelper {
    private static BlurHelper instance;

    public static BlurHelper getInstance() {
        if (instance == null) {
            instance = new BlurHelper();
        }
        return instance;
    }

    /**
     * Blurs a copy shrunk by scale, so the radius covers more of the full image, and returns it at
     * width x height.
     */
    public Bitmap blur(Bitmap bitmap, float scale, int radius, int width, int height) {
        // With scale 0.3, a 1000x800 photo becomes 300x240 before blurring, so a radius of 6 spans
        // about 20 full-size pixels once the result is scaled back up; only the final upscale is
        // filtered.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), false);
        return Bitmap.createScaledBitmap(ImageEffects.stackBlur(small, radius), width, height, true);
    }

    /**
     * Scales the bitmap to the largest size within maxWidth x maxHeight that keeps its aspect
     * ratio.
     */
    public Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio keeps both sides within bounds: a 2000x1000 bitmap in 1080x1080 gives
        // min(0.54, 1.08) = 0.54, so the result is 1080x540.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
