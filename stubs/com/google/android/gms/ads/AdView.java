/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView), which no package
 * registry serves. Written from its callers (activity/AdDisplayActivity): an empty View that
 * serves no ad; every load reports onAdFailedToLoad(ERROR_CODE_NO_FILL) to its listener on the UI
 * thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	/** No ad is served, so the unit and size are not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		adListener = null;
	}
}
