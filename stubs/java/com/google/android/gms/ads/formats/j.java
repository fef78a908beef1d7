/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): a loaded native app-install ad.
 * The stand-in never loads one.
 */
package com.google.android.gms.ads.formats;

public abstract class j {
	/** The ad's main image, or null. */
	public abstract b.b_2 d();

	/** Told when an ad loads. */
	public interface a {
		void a(j ad);
	}
}
