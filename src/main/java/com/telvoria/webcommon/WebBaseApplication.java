/*
 * Application subclass that reports Wi-Fi sharing as enabled, builds the file icon table after the
 * parent's startup, and returns empty type flags.
 */
package com.telvoria.webcommon;

import com.telvoria.application.FileCommonApplication;
import com.telvoria.filemanager.IconPicker;

public class WebBaseApplication extends FileCommonApplication {
	public WebBaseApplication() {
		super();
	}

	@Override
	public boolean isUseWifiShare() {
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化文件图标
		IconPicker.init();
	}

	public String typeFlag() {
		return "";
	}

	public String typeServerFlag() {
		return "";
	}
}
