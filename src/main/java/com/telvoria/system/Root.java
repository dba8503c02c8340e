package com.telvoria.system;

import java.io.File;

/**
 * Tells whether the device is rooted: an su binary lies in one of the system's program folders.
 */
public class Root {

	private static final String[] SU_DIRECTORIES = { "/system/bin", "/system/xbin", "/sbin",
			"/system/sbin", "/vendor/bin", "/su/bin", "/system/sd/xbin", "/data/local/xbin",
			"/data/local/bin", "/data/local" };

	/**
	 * Only looks for the file, so it never asks the user for anything.
	 */
	public static boolean isDeviceRooted() {
		for (String directory : SU_DIRECTORIES) {
			if (new File(directory, "su").exists()) {
				return true;
			}
		}
		String path = System.getenv("PATH");
		if (path != null) {
			for (String directory : path.split(File.pathSeparator)) {
				if (directory.length() > 0 && new File(directory, "su").exists()) {
					return true;
				}
			}
		}
		return false;
	}
}
