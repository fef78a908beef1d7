/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): a native ad loader. Its load never
 * succeeds, so the loaded-listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.j;

public class b_2 {
	private b_2() {
	}

	/** Requests an ad; the stand-in never gets one. */
	public void a(AdRequest request) {
	}

	/** The builder of a loader for one ad unit. */
	public static class a {
		public a(Context context, String adUnitId) {
		}

		/** Sets the listener told when an app-install ad loads. */
		public a a(j.a listener) {
			return this;
		}

		public b_2 a() {
			return new b_2();
		}
	}
}
