/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here: no ad is ever requested or loaded).
 * An ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String device) {
			// Device ignored, unlike the SDK.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
