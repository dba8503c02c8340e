/*
 * Keeps action records as JSON lists of string maps in files under the application's log directory
 * and reads them back. It also lists the readable log files newest first for display and deletes a
 * chosen file.
 */
package com.telvoria.webcommon;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.utils.JSONUtils;
import com.telvoria.utils.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WebLogUtils extends LogUtils {
	/**
	 * Accepts plain files that are not read-protected; every subdirectory is rejected.
	 */
	static FileFilter filter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			if (!pathname.isDirectory()) {
				return !FileUtils.isProtectedRead(pathname);
			} else {
				return false;
			}
		}
	};

	public static List<Map<String, String>> getActionList(File targetLocalFile) {
		String jsonString = FileUtils.readerFileToString(targetLocalFile);
		return JSONUtils.stringToList(jsonString);
	}

	public static List<File> getDisplayNameList(File directory) {
		// listFiles returns null when the folder is missing or cannot be read: that is an empty
		// list.
		File[] found = directory.listFiles(filter);
		List<File> lists = Arrays.asList(found != null ? found : new File[0]);
		// Newest modification date first; if either date is null the pair compares equal, so such
		// files get no defined place in the order.
		Collections.sort(lists, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				Date date2 = FileUtils.getFileModified(o2);
				Date date1 = FileUtils.getFileModified(o1);
				if ((date1 != null) && (date2 != null)) {
					return date2.compareTo(date1);
				} else {
					return 0;
				}
			}
		});
		return lists;
	}

	/**
	 * The directory creation is called on the combined path itself.
	 */
	public static File getServerFile(String path) {
		File file = FileUtils.combineByFileName(CommonApplication
				.getApplicationLogDirectory(), path);
		FileUtils.createDirectory(file);
		return file;
	}

	/**
	 * Returns false instead of throwing when writing fails; the JSON conversion runs before the
	 * try.
	 */
	public static boolean listToFile(List<Map<String, String>> list, File file) {
		String jsonString = JSONUtils.listToString(list);
		try {
			FileUtils.createFile(file, jsonString);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static void removeLogFile(File selectFile) {
		FileUtils.deleteFile(selectFile);
	}
}
