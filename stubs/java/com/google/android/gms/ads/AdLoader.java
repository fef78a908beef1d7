/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): a native ad loader. Its load never
 * succeeds, so the loaded-listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {
	private AdLoader() {
	}

	/** Requests an ad; the stand-in never gets one. */
	public void loadAd(AdRequest request) {
	}

	/** The builder of a loader for one ad unit. */
	public static class Builder {
		public Builder(Context context, String adUnitId) {
		}

		/** Sets the listener told when an app-install ad loads. */
		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			// The listener is dropped, unlike the SDK, which calls it on load.
			return this;
		}

		public AdLoader build() {
			return new AdLoader();
		}
	}
}
