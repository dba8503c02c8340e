package com.telvoria.preferences;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telvoria.application.CommonApplication;
import com.telvoria.utils.EncodingUtils;

/**
 * The app's own settings store: the default shared preferences, which the settings screen
 * (xml/webpref.xml) also writes.
 */
public class AppPrivatePreferences {

	/** Same key as the encoding ListPreference of the settings screen. */
	public static final String EncodingKey = "Encoding_Key";

	private static final String WeiBoUri = "https://weibo.com/";

	protected static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(CommonApplication.getContext());
	}

	public static String getKey(String key, String defaultValue) {
		return preferences().getString(key, defaultValue);
	}

	public static void save(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static boolean getKeyBoolean(String key) {
		return preferences().getBoolean(key, false);
	}

	public static void save(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * The app-wide encoding; "Automatic" until one is chosen.
	 */
	public static String getEncodingName() {
		return getKey(EncodingKey, EncodingUtils.automaticValue);
	}

	public static void saveEncodingName(String encodingName) {
		save(EncodingKey, encodingName);
	}

	/**
	 * Shows the address in a browser; a null address or no app to show it does nothing.
	 */
	public static void openUri(Activity activity, Uri uri) {
		if (uri == null) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void openWeiBo(Activity activity) {
		openUri(activity, Uri.parse(WeiBoUri));
	}
}
