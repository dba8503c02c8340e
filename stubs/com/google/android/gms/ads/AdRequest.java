/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest), which no package
 * registry serves. Written from its callers: new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public final class AdRequest {

	/** The error code a load reports when no ad is served. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
