package com.telvoria.preferences;

import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;

import java.io.File;

/**
 * Folders and switches of the file manager and the Wi-Fi share, under the keys of the settings
 * screen.
 */
public class WifiSharePreference extends FileBasePreference {

	public static final String WIFIDefaultDirectoryKey = "httpserver_default_dir";
	public static final String FileExplorerDefaultDirectoryKey = "fileexplorer_default_dir";
	public static final String ShowHiddenFilesKey = "show_hidden_files_folders";
	public static final String ShowProtectedFolderKey = "show_protected_folder";
	public static final String GainRootAccessKey = "gain_root_access";
	public static final String WifiAutoRunningKey = "wifi_auto_running";
	public static final String WifiRunBackgroundKey = "wifi_run_background";

	/**
	 * The folder the Wi-Fi share serves; the default directory until one is picked.
	 */
	public static File getWIFIDefaultDirectory() {
		String path = getKey(WIFIDefaultDirectoryKey, "");
		if (StringUtils.isNullOrEmpty(path)) {
			return FileUtils.wifiDefaultDirectory();
		}
		return new File(path);
	}

	public static void saveWIFIDefaultDirectory(File directory) {
		save(WIFIDefaultDirectoryKey, directory.getPath());
	}

	/**
	 * The folder the file manager opens at home; the default directory until one is picked.
	 */
	public static File getFileExplorerDefaultDirectory() {
		String path = getKey(FileExplorerDefaultDirectoryKey, "");
		if (StringUtils.isNullOrEmpty(path)) {
			return FileUtils.defaultDirectory();
		}
		return new File(path);
	}

	public static void saveFileExplorerDefaultDirectory(File directory) {
		save(FileExplorerDefaultDirectoryKey, directory.getPath());
	}

	public static boolean isShowHiddenFiles() {
		return getKeyBoolean(ShowHiddenFilesKey);
	}

	public static boolean isShowProtectedFolder() {
		return getKeyBoolean(ShowProtectedFolderKey);
	}

	public static boolean isGainRootAccess() {
		return getKeyBoolean(GainRootAccessKey);
	}

	/**
	 * Whether the Wi-Fi share starts by itself when the app comes to the foreground.
	 */
	public static boolean getWifiAutoRunning() {
		return getKeyBoolean(WifiAutoRunningKey);
	}

	/**
	 * Whether the Wi-Fi share keeps running while the app is in the background.
	 */
	public static boolean getWifiRunBackground() {
		return getKeyBoolean(WifiRunBackgroundKey);
	}
}
