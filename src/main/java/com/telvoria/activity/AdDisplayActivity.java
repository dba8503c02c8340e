/*
 * Activity base that keeps at most one AdMob banner in the content root, shows it only after a
 * successful load, and retries after failures. loadAds checks isSupportAds, and loadAds(parent,
 * type) then releases any existing banner. createAdmobView adds a hidden AdView whose
 * ToastAdListener reports back through onSuccessLoadedAds or onFailureLoadAds. onResume reloads
 * when the last ad event is older than three minutes, and onDestroy detaches and destroys the
 * banner.
 */
package com.telvoria.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvoria.application.CommonApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdDisplayActivity extends BaseActivity implements IAdDisplay {
	private AdView admobView;
	/**
	 * Time of the last load result. It starts at construction, so the first onResume counts as
	 * recent; subclasses must call loadAds or checkLoadAds themselves to show the first ad.
	 */
	private Date lastUpdateDate = new Date();
	/**
	 * Consecutive load failures, reset to 0 on success or when max_failed_times is reached.
	 */
	private int admobFailedTimes = 0;
	protected final int max_failed_times = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 创建ADMob广告条
	 *
	 * @param parent
	 */
	protected void createAdmobView(ViewGroup parent) {
		// No view is created once failures exceed twice max_failed_times, i.e. more than 6.
		if (admobFailedTimes > max_failed_times * 2) {
			return;
		}

		admobView = new AdView(AdDisplayActivity.this);
		admobView.setAdUnitId(CommonApplication.instance().getAdmobId());
		AdSize size = admobSize();
		admobView.setAdSize(size);
		// Starts hidden so an empty slot takes no space; onSuccessLoadedAds makes it visible.
		admobView.setVisibility(View.GONE);
		admobView.setAdListener(new ToastAdListener(AdDisplayActivity.this, this));
		parent.addView(admobView);
		AdRequest.Builder builder = new AdRequest.Builder();
		admobView.loadAd(builder.build());
	}

	protected Map<String, String> createMetaData() {
		Map<String, String> extras = new HashMap<String, String>();
		return extras;
	}

	/**
	 * Tablets always get SMART_BANNER. Phones get MEDIUM_RECTANGLE only when a subclass returns
	 * true from isAdsRectangle and the screen is portrait; otherwise BANNER.
	 */
	protected AdSize admobSize() {
		AdSize size = AdSize.BANNER;
		if (isPad) {
			size = AdSize.SMART_BANNER;
		} else if (isAdsRectangle() && isPortrait()) {
			size = AdSize.MEDIUM_RECTANGLE;
		}
		return size;
	}

	/**
	 * Checks whether the screen is at least the given width in dp.
	 */
	protected boolean canFit(int dp) {
		// The dp value is converted with the display density. At density 2.0, canFit(320) needs a
		// width of at least 640 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		return getResources().getDisplayMetrics().widthPixels >= px;
	}

	@Override
	public ViewGroup onAdsParentView() {
		// 把内容的根布局作为广告的父控件
		return (ViewGroup) (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	}

	protected boolean isLoadAds() {
		return true;
	}



	protected boolean isCanLoadAds() {
		// Ads are allowed only when the app reports no purchase; the local named isPad holds that
		// purchase flag and shadows the field.
		boolean isPad = CommonApplication.instance().isPurchase();
		return(isPad == false);
	}

	protected boolean isSupportAds() {
		return isCanLoadAds() && isLoadAds();
	}

	/**
	 * True as soon as a view exists, even while it is still hidden and loading.
	 */
	protected boolean isShowAds() {
		return admobView != null;
	}

	protected boolean isAdsRectangle() {
		return false;
	}

	@Override
	public void onSuccessLoadedAds(int adType) {
		setAdsViewVisibility(adType, View.VISIBLE);
		admobFailedTimes = 0;
		lastUpdateDate = new Date();
	}

	@Override
	public void onFailureLoadAds(int adType) {
		setAdsViewVisibility(adType, View.GONE);
		lastUpdateDate = new Date();

		ViewGroup parentView = onAdsParentView();
		if (parentView != null) {
			admobFailedTimes++;

			if (admobFailedTimes >= max_failed_times) {
				admobFailedTimes = 0;
				releaseAds();
			} else {
				loadAds(parentView, UAdsUtil.AdmobType);
			}
		}
	}



	/**
	 * adType is not consulted; there is only the one AdMob view.
	 */
	private void setAdsViewVisibility(int adType, int visibility) {
		if (admobView != null) {
			admobView.setVisibility(visibility);
		}
	}



	protected void checkLoadAds() {
		if (!isShowAds()) {
			loadAds();
		}
	}

	protected void loadAds() {
		try {
			if (isSupportAds()) {
				ViewGroup v = onAdsParentView();

				loadAds(v);
			}
		} catch (Exception e) {
		}
	}

	protected void loadAds(ViewGroup parent) {
		loadAds(parent, UAdsUtil.AdmobType);
	}

	protected void loadAds (ViewGroup parent, int adType) {
		if (parent != null) {
			if (isSupportAds()) {
				// Releasing first keeps a single banner in the parent across reloads.
				releaseAds();
				createAdmobView(parent);
			}
		}
	}

	protected void releaseAds() {
		try {
			if (admobView != null) {
				// The view is detached from its parent before destroy so no destroyed view stays
				// in the layout.
				removeViewFromSuperView(admobView);
				admobView.destroy();
				admobView = null;
			}

		} catch (Exception e) {
		}
	}



	@Override protected void onResume() {
		// 3 * 60 * 1000 = 180000 ms; a resume within three minutes of the last ad result does not
		// reload.
		boolean isRecent = new Date().getTime() - lastUpdateDate.getTime() <= (3 * 60 * 1000);
		if (! isRecent) {
			loadAds();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		releaseAds();

		super.onDestroy();
	}
}
