package com.telvoria.application;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device the app runs on, read once when the application starts.
 */
public class DeviceInfo {

	private int screenDensity;

	public DeviceInfo(Context context) {
		// densityDpi is one of the DENSITY_* buckets (120, 160, 240, 320, ...).
		screenDensity = context.getResources().getDisplayMetrics().densityDpi;
	}

	public int getScreenDensity() {
		return screenDensity;
	}

	/**
	 * File.canExecute and related calls exist from API 9 on.
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
