/*
 * Gates a tool behind storage permission and an interstitial. checkPermissions either requests
 * both storage permissions and returns, or shows an interstitial and then runs the callback. After
 * a request, the caller's onRequestPermissionsResult must pass the answer to
 * handlePermissionsResult, whose listener decides what follows.
 */
package com.ralrodor.dslr.camera.effect.blur.image.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;

/**
 * Opens a tool only with storage access: asks for it when missing, otherwise shows an
 * interstitial and then calls back.
 */
public class AdHelper {

	/**
	 * handlePermissionsResult acts only on this code and ignores results for any other.
	 */
	private static final int STORAGE_REQUEST = 21;
	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Null until setup runs, so the toast text depends on setup being called first.
	 */
	private static String appName;

	public interface AdCompletionCallback {
		void onComplete();
	}

	public interface OnPermissionGrantedListener {
		void onPermissionGranted();
	}

	/**
	 * Keeps the app name that the storage toast shows.
	 */
	public static void setup(Activity activity, String name) {
		appName = name;
	}

	/**
	 * Without storage access this only asks for it; the activity's onRequestPermissionsResult
	 * passes the answer to handlePermissionsResult.
	 */
	public static void checkPermissions(Activity activity, final AdCompletionCallback callback) {
		// Only the write permission is checked.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST);
			return;
		}
		AdManager.showInterstitial(activity, new AdManager.OnCompleteListener() {
			@Override
			public void onComplete() {
				callback.onComplete();
			}
		}, 0);
	}

	public static void handlePermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, OnPermissionGrantedListener listener) {
		if (requestCode != STORAGE_REQUEST) {
			return;
		}
		// Only the first result, write storage, decides; an empty array counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			listener.onPermissionGranted();
		} else {
			Toast.makeText(activity, appName + " needs storage access to open and save photos",
					Toast.LENGTH_LONG).show();
		}
	}
}
