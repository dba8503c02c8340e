package com.telvoria.system;

import com.telvoria.preferences.WifiSharePreference;

import java.io.File;

/**
 * File operations done as root, for files the app itself may not touch. Each runs its shell
 * command through su.
 */
public class RootAccess {

	/**
	 * Root commands may be used now: the device is rooted and the user has turned on gaining
	 * root access in the settings.
	 */
	public static boolean isAbsoluteExecute() {
		return WifiSharePreference.isGainRootAccess() && Root.isDeviceRooted();
	}

	/**
	 * Makes the folder (and missing parents) and lets everyone write into it.
	 */
	public static boolean createDirectoryWithPermission(File dir) {
		String path = ShellInterface.quote(dir.getPath());
		return execute("mkdir -p " + path + " && chmod 777 " + path);
	}

	/**
	 * Lets everyone read the file.
	 */
	public static boolean addReadChmodPermission(File file) {
		return execute("chmod a+r " + ShellInterface.quote(file.getPath()));
	}

	/**
	 * Sets the file readable for everyone (folders also enterable).
	 */
	public static boolean setReadChmodPermision(File file) {
		String mode = file.isDirectory() ? "755" : "644";
		return execute("chmod " + mode + " " + ShellInterface.quote(file.getPath()));
	}

	/**
	 * Makes the file if it is missing and lets everyone read and write it.
	 */
	public static boolean createFileWithPermission(File file) {
		String path = ShellInterface.quote(file.getPath());
		return execute("touch " + path + " && chmod 666 " + path);
	}

	public static boolean deleteFileWithPermission(File file) {
		execute("rm -rf " + ShellInterface.quote(file.getPath()));
		return !file.exists();
	}

	public static boolean moveFileWithPermision(File source, File target) {
		execute("mv " + ShellInterface.quote(source.getPath()) + " "
				+ ShellInterface.quote(target.getPath()));
		return target.exists();
	}

	/**
	 * mode is one octal digit (read 4, write 2, execute 1), given to owner, group and others.
	 */
	public static boolean setChmodWithPermission(File file, int mode) {
		String digits = "" + mode + mode + mode;
		return execute("chmod " + digits + " " + ShellInterface.quote(file.getPath()));
	}

	private static boolean execute(String command) {
		return ShellInterface.runCommand(command) != null;
	}
}
