/*
 * Callbacks through which ToastAdListener reports ad results and finds the banner's parent.
 */
package com.telvoria.activity;

import android.view.ViewGroup;

public interface IAdDisplay {
    void onSuccessLoadedAds(int adtype);
    void onFailureLoadAds(int adtype);
    ViewGroup onAdsParentView();
}
