/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): a loaded native app-install ad.
 * The stand-in never loads one.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {
	/** The ad's icon, or null. */
	public abstract NativeAd.Image getIcon();

	/** Told when an ad loads. */
	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
