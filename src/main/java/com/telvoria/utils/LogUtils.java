/*
 * Clears the application log directory and lists its readable subdirectories.
 */
package com.telvoria.utils;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogUtils {

	public static void clearLogDirectory() {
		FileUtils.deleteFile(CommonApplication.getApplicationLogDirectory(false));
	}

	/**
	 * Accepts only directories that FileUtils.isProtectedRead does not flag. Plain files are never
	 * listed.
	 */
	static FileFilter filter=new FileFilter() {

		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) {
				if (FileUtils.isProtectedRead(file)) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	};
	
	public static List<File> getLogsList() {

		File file = CommonApplication.getApplicationLogDirectory();
		File[] list = file.listFiles(filter);
		// 按修改时间排序，最新的在前
		List<File> filelist = Arrays.asList(list);
		// The swapped arguments compare the second file's date with the first's, which sorts the
		// list in descending order. If either date is null, the pair compares as equal.
		Collections.sort(filelist, new Comparator<File>() {
			@Override
			public int compare(File object1, File object2) {
				int result = 0;

				Date date1 = FileUtils.getFileModified(object2);
				Date date2 = FileUtils.getFileModified(object1);

				if (date1 != null && date2 != null) {
					return date1.compareTo(date2);
				}
				return result;
			}
		});
		
		return filelist;

	}

}
