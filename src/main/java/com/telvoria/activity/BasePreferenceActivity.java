/*
 * Preference screen that reports onStart and onStop to CommonApplication's activity counter,
 * counted like BaseActivity screens.
 */
package com.telvoria.activity;

import android.preference.PreferenceActivity;

import com.telvoria.application.CommonApplication;

public class BasePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onStart() {
		super.onStart();
		CommonApplication.increaseActivityCount();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CommonApplication.decreaseActivityCount();
	}

}
