/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): an interstitial ad. No ad ever loads,
 * so a() (is loaded) answers false and b() (show) shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class g {
	public g(Context context) {
	}

	/** Sets the ad unit id. */
	public void a(String adUnitId) {
	}

	/** Requests an ad; the stand-in never gets one. */
	public void a(AdRequest request) {
	}

	/** Sets the listener told when a shown ad closes or a load fails. */
	public void a(a_2 listener) {
	}

	/** Whether an ad is loaded. */
	public boolean a() {
		return false;
	}

	/** Shows the loaded ad; with none loaded, nothing shows. */
	public void b() {
	}
}
