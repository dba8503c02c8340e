/*
 * Stand-in for the ad service's banner sizes (com.google.android.gms.ads.AdSize), which no package
 * registry serves. Written from its callers: the three sizes activity/AdDisplayActivity picks.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** Full width of the screen; the height follows the screen. */
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
