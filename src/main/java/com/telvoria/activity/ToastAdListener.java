/*
 * Forwards AdMob load results to an IAdDisplay, always tagged with UAdsUtil.AdmobType. The failure
 * error code is dropped, and closed, opened and left-application events do nothing. The context is
 * only stored and returned by getmContext.
 */
package com.telvoria.activity;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
    private IAdDisplay delegateAdDisplay;
    
    private Context mContext;

    public Context getmContext() {
		return mContext;
	}
	public ToastAdListener(Context context,IAdDisplay delegateAdDisplay) {
        this.delegateAdDisplay = delegateAdDisplay;
        this.mContext = context;
    }

    @Override
    public void onAdLoaded() {
        delegateAdDisplay.onSuccessLoadedAds(UAdsUtil.AdmobType);
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        delegateAdDisplay.onFailureLoadAds(UAdsUtil.AdmobType);
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }
}
