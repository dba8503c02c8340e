package com.telvoria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telvoria.application.CommonApplication;

/**
 * Screen helpers; sizes are in pixels from the default display's metrics.
 */
public class ScreenUtils {

	/**
	 * Utility to get screen size.
	 * 
	 * @param activity
	 *            Activity
	 * @return screen size
	 */
	public static Point getScreenDisplayMetrics(Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Rect outRect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// Subtracts the visible frame's top (status bar) from the height; this is 0 until the
		// window has been laid out.
		height = height - outRect.top;

		Point p = new Point();
		p.x = width;
		p.y = height;
		return p;

	}

	/**
	 * Utility to get screen size.
	 * 
	 * @param context
	 *            Context
	 * @return screen DisplayMetrics
	 */
	public static DisplayMetrics getScreenDisplayMetrics(Context context) {
		// Works from any Context, application included, because it asks the window service for the
		// default display instead of going through an Activity window.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		return outMetrics;
	}

	/**
	 * Check device is tablet device
	 * 
	 * @param context
	 *            Android.Context
	 * @return true or false
	 */
	public static boolean isPad(Context context) {
		// Both tests must pass: the physical diagonal of at least 6 inches and a configuration
		// size class of large or above.
		return isPadBySize(context) && isTablet(context);
	}

	/**
	 * Check device is tablet device by the size of windows.<br>
	 * <b>6</b> inches is the separation size between tablet and phone.
	 * 
	 * @param context
	 *            Android.Context
	 * @return true or false
	 */
	public static boolean isPadBySize(Context context) {
		boolean isPad = false;
		DisplayMetrics dm = getScreenDisplayMetrics(context);

		// The int-by-float division is done in float, so no truncation. Example: 1080 px at 480
		// dpi gives 2.25 in, 1920 px at 480 dpi gives 4 in, and the diagonal is about 4.59 in, so
		// this is not a pad.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// size
		if (screenInches >= 6.0) {
			isPad = true;
		} else {
			isPad = false;
		}

		return isPad;
	}

	/**
	 * Check device is tablet device
	 * 
	 * @return true or false
	 */
	public static boolean isTablet() {
		// Needs the application context to be set already, or this call fails.
		return isTablet(CommonApplication.getContext());
	}

	/**
	 * Check device is tablet device
	 * 
	 * @param context
	 *            Android.Context
	 * @return true or false
	 */
	public static boolean isTablet(Context context) {
		// Masks out only the size bits. SMALL, NORMAL, LARGE and XLARGE are ordered values, so >=
		// LARGE also accepts XLARGE.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Check by the windows size whether the device is a tablet device
	 * (at least 6 inches)
	 * 
	 * @return true or false
	 */
	public static boolean isPadBySize() {
		return isPadBySize(CommonApplication.getContext());
	}

}
