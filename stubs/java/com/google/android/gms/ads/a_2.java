/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): the listener of an interstitial.
 * c() is called when a shown ad closes, a(int) when a load fails.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
	public void c() {
	}

	public void a(int errorCode) {
	}
}
