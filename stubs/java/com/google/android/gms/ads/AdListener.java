/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): the listener of an interstitial.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
