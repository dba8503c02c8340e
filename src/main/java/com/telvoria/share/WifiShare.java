package com.telvoria.share;

import com.telvoria.application.CommonApplication;
import com.telvoria.net.HTTPServer;
import com.telvoria.preferences.FileBasePreference;
import com.telvoria.preferences.WifiSharePreference;

/**
 * The app's Wi-Fi share: an HTTPServer on the app's HTTP port serving the Wi-Fi share folder
 * setting, listing in the file manager's order.
 */
public class WifiShare extends HTTPServer {

	public WifiShare() {
		super(CommonApplication.instance().getHTTPPort(), WifiSharePreference.getWIFIDefaultDirectory());
		setOrderBy(FileBasePreference.getOrderBy());
	}

	/**
	 * Reads the share folder and order settings again.
	 */
	public void setRootDirectory() {
		setRootDirectory(WifiSharePreference.getWIFIDefaultDirectory());
		setOrderBy(FileBasePreference.getOrderBy());
	}

	public boolean isAlive() {
		return isRunning();
	}
}
