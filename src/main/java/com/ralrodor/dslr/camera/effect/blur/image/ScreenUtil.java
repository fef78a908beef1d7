/*
 * Reports the display width from the system resources, so no Context is needed.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import android.content.res.Resources;

public class ScreenUtil {
    /**
     * The display width in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
