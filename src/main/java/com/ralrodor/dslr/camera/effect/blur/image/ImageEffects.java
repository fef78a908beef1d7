/*
 * Holds static settings that the text screen and the editors share, plus a two-pass stack blur.
 * stackBlur copies the bitmap and reads its ARGB pixels into one int array. It blurs each row into
 * separate r, g and b arrays, then blurs each column of those back into the pixel array and writes
 * that to the copy. The static fields are plain shared state that other screens read and write
 * directly.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Settings shared by the editors and the text screen, and the stack blur they all use.
 */
public class ImageEffects {
    /**
     * The app's folder under external storage, where creations are saved.
     */
    public static final String storageDirName = "Dslr Camera Effect";
    /**
     * The text shadow colour last chosen on the text screen.
     */
    public static int shadowColor;
    /**
     * The text colour last chosen on the text screen.
     */
    public static int textColor;
    /**
     * Set before the text screen opens, so that its shadow tab starts from zero.
     */
    public static boolean resetShadowOffset;

    /**
     * Names the kind of item a list shows; BgActivity passes EFFECTS or SHAPES to its adapter.
     */
    public enum EffectTab {
        FRAMES, EFFECTS, SHAPES, COLOR_TAB, SHADOW_TAB
    }

    /**
     * Returns a blurred copy of the bitmap; radius 0 gives an unblurred copy.
     */
    public static Bitmap stackBlur(Bitmap source, int radius) {
        // Works on a mutable copy in the source's config, so the caller's bitmap is left
        // unchanged.
        Bitmap bitmap = source.copy(source.getConfig(), true);
        // pix is row-major with stride w, so pix[x + y*w] is pixel (x, y).
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel, for example 72000 for a 300x240 bitmap.
        int[] pix = new int[(h * w)];
        Log.e("pix", w + " " + h + " " + pix.length);
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // wm and hm are the last valid column and row, used to clamp samples that fall past the
        // right and bottom edges.
        int wm = w - 1;
        int hm = h - 1;
        int wh = h * w;
        // div is the window width. Radius 0 gives div 1, a window holding only the pixel itself,
        // so every output equals its input.
        int div = (radius * 2) + 1;
        // r, g and b hold the row-pass result as 0-255 values in the same row-major layout as pix.
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        // Sized for the longer side because the row pass indexes vmin by x and the column pass by
        // y.
        int[] vmin = new int[Math.max(h, w)];
        // The triangular weights 1..radius+1..1 sum to (radius+1)^2, and ((div+1)>>1) equals
        // radius+1, so dv[sum] is the weighted mean of one channel. For radius 6, div is 13, the
        // divisor is 49 and the table length is 256*49 = 12544.
        int[] dv = new int[256 * (((div + 1) >> 1) * ((div + 1) >> 1))];
        // Integer division floors, so dv truncates rather than rounds. The largest weighted sum,
        // 255*(radius+1)^2, is still below the table length.
        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / (((div + 1) >> 1) * ((div + 1) >> 1));
        }
        // A circular buffer of div RGB entries holding the pixels currently inside the kernel
        // window, indexed through stackPointer.
        int[][] stack = new int[div][3];
        // r1 is the centre weight, radius+1.
        int r1 = radius + 1;
        // yw is the offset of the current row's first pixel; yi walks every pixel in order during
        // the row pass.
        int yw = 0;
        int yi = 0;
        for (int y = 0; y < h; y++) {
            int stackPointer;
            // routsum, goutsum and boutsum hold the triangular weighted sum of the window. rsum
            // and the like hold the plain sum of the incoming half, right of centre. routsum2 and
            // the like hold the plain sum of the outgoing half, centre and left. Subtracting the
            // outgoing sum and adding the incoming one lowers each left weight by one and raises
            // each right weight by one.
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum2 = 0;
            int goutsum2 = 0;
            int boutsum2 = 0;
            // Seeds the window for one row. Samples left of x=0 repeat the first pixel. Entries
            // with i<=0 form the outgoing half and entries with i>0 the incoming half.
            for (int i = -radius; i <= radius; i++) {
                // Math.min(wm, ...) also clamps the right-side seeds, so a row narrower than the
                // window repeats its last pixel.
                int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                int[] sir = stack[i + radius];
                // Only red, green and blue are unpacked; the alpha byte is not read.
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 255;
                // The weight falls linearly from radius+1 at the centre to 1 at the window edges.
                int rbs = r1 - Math.abs(i);
                routsum += sir[0] * rbs;
                goutsum += sir[1] * rbs;
                boutsum += sir[2] * rbs;
                if (i > 0) {
                    rsum += sir[0];
                    gsum += sir[1];
                    bsum += sir[2];
                } else {
                    routsum2 += sir[0];
                    goutsum2 += sir[1];
                    boutsum2 += sir[2];
                }
            }
            // The slot at index radius holds the centre pixel, and stackPointer follows the centre
            // as the buffer rotates.
            stackPointer = radius;
            for (int x = 0; x < w; x++) {
                // With radius 1 and a row 10, 20, 30, the seed is 10, 10, 20 with weights 1, 2, 1.
                // That sums to 50 over a divisor of 4, so the first output is dv[50] = 12.
                r[yi] = dv[routsum];
                g[yi] = dv[goutsum];
                b[yi] = dv[boutsum];
                // Slides the window one pixel. It drops the outgoing half and replaces the oldest
                // stack slot with the pixel radius+1 ahead, clamped to the last column. It then
                // moves the new centre entry into the outgoing half.
                routsum -= routsum2;
                goutsum -= goutsum2;
                boutsum -= boutsum2;
                // Adding div keeps the operand non-negative before %, and the result is the slot
                // radius places behind the centre, the oldest sample in the window.
                int[] sir = stack[((stackPointer - radius) + div) % div];
                routsum2 -= sir[0];
                goutsum2 -= sir[1];
                boutsum2 -= sir[2];
                // The clamped look-ahead columns depend only on x, so they are filled on the first
                // row and reused for every later row.
                if (y == 0) {
                    vmin[x] = Math.min((x + radius) + 1, wm);
                }
                // Reads the source pixels of this row, so the row pass never sees its own output.
                int p = pix[yw + vmin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 255;
                rsum += sir[0];
                gsum += sir[1];
                bsum += sir[2];
                routsum += rsum;
                goutsum += gsum;
                boutsum += bsum;
                // The advanced pointer names the new centre, and that entry moves from the
                // incoming half to the outgoing half.
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                routsum2 += sir[0];
                goutsum2 += sir[1];
                boutsum2 += sir[2];
                rsum -= sir[0];
                gsum -= sir[1];
                bsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        // The second pass runs the same filter down each column, over the row-blurred r, g and b
        // arrays.
        for (int x = 0; x < w; x++) {
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum2 = 0;
            int goutsum2 = 0;
            int boutsum2 = 0;
            // yp starts radius rows above the top, and Math.max clamps those samples to row 0.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                // yi is reused here as the sample index into r, g and b.
                yi = Math.max(0, yp) + x;
                int[] sir = stack[radius + i];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                routsum += r[yi] * rbs;
                goutsum += g[yi] * rbs;
                boutsum += b[yi] * rbs;
                if (i > 0) {
                    rsum += sir[0];
                    gsum += sir[1];
                    bsum += sir[2];
                } else {
                    routsum2 += sir[0];
                    goutsum2 += sir[1];
                    boutsum2 += sir[2];
                }
                // Stops advancing once the seed reaches the last row, so images shorter than the
                // window repeat the bottom row.
                if (i < hm) {
                    yp += w;
                }
            }
            // yi now walks down column x, stepping by w.
            yi = x;
            int stackPointer = radius;
            for (int y = 0; y < h; y++) {
                // The original alpha is kept and only RGB is replaced.
                pix[yi] = ((0xff000000 & pix[yi]) | (dv[routsum] << 16)) | (dv[goutsum] << 8) | dv[boutsum];
                routsum -= routsum2;
                goutsum -= goutsum2;
                boutsum -= boutsum2;
                int[] sir = stack[((stackPointer - radius) + div) % div];
                routsum2 -= sir[0];
                goutsum2 -= sir[1];
                boutsum2 -= sir[2];
                // In this pass vmin holds row offsets (row*w), cached on the first column.
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                // p indexes the row-blurred arrays, not pix, so the column pass reads only
                // finished row results while pix receives the final values.
                int p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rsum += sir[0];
                gsum += sir[1];
                bsum += sir[2];
                routsum += rsum;
                goutsum += gsum;
                boutsum += bsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                routsum2 += sir[0];
                goutsum2 += sir[1];
                boutsum2 += sir[2];
                rsum -= sir[0];
                gsum -= sir[1];
                bsum -= sir[2];
                yi += w;
            }
        }
        Log.e("pix", w + " " + h + " " + pix.length);
        // All pixels are written back to the copy at once, after both passes.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
