package com.ralrodor.dslr.camera.effect.blur.image.exitpage;

import android.os.Environment;

import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;

/**
 * Where the exit page's promo list is cached.
 */
public class AdsCache {
	/**
	 * The cached promo list that ExitActivity reads and saveAds writes.
	 */
	public static String cacheFilePath = Environment.getExternalStorageDirectory() + "/"
			+ ImageEffects.storageDirName + "/.exit/ads.json";
	/**
	 * Set once saveAds has written the list.
	 */
	public static boolean cacheSaved = false;
}
