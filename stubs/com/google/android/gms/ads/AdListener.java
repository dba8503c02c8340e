/*
 * Stand-in for the ad service's listener class (com.google.android.gms.ads.AdListener), which no
 * package registry serves. Written from its callers: the callbacks activity/ToastAdListener
 * overrides, all empty here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}
}
