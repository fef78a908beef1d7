/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): an interstitial ad. No ad ever loads,
 * so isLoaded answers false and show shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	/**
	 * The id is dropped; the SDK keeps it for loads.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/** Requests an ad; the stand-in never gets one. */
	public void loadAd(AdRequest request) {
	}

	/** Sets the listener told when a shown ad closes or a load fails. */
	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Shows the loaded ad; with none loaded, nothing shows. */
	public void show() {
	}
}
