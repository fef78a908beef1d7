/*
 * Live wallpaper whose single engine repaints when the surface changes or the wallpaper becomes
 * visible. Each draw reads the stored path and decodes the file afresh, so a newly stored path
 * appears on the next redraw. Nothing is drawn if no path is stored, the file does not decode or
 * the surface gives no canvas.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that draws the image whose path the share screen stored under the default
 * preference "bgImagePref", scaled to fill the surface.
 */
public class SunsetClock extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ImageEngine();
    }

    class ImageEngine extends Engine {
        /**
         * Bitmap filtering smooths the image as it is stretched to the surface.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        private void draw(SurfaceHolder holder) {
            String path = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this)
                    .getString("bgImagePref", null);
            Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
            if (image == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            // A null source rectangle takes the whole bitmap, and the image's aspect ratio is not
            // kept.
            canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
