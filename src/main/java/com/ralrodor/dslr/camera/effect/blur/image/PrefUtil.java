/*
 * Writes one int into the app's default shared preferences; apply() saves it without blocking the
 * caller.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtil {
    /**
     * Stores the value in the default shared preferences.
     */
    public static void saveInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
