/*
 * Background thread that deletes the contents of a directory, which defaults to the application's
 * temp directory.
 */
package com.telvoria.utils;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;

import java.io.File;

public class DeleteTempThread extends Thread {
	private File file;

	public DeleteTempThread() {
	}

	public DeleteTempThread(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		File[] files = null;
		try {
			// With the no-argument constructor, the target is resolved on the worker thread.
			if (file == null) {
				file = CommonApplication.getApplicationTempDirectory(false);
			}
			files = file.listFiles();
			// When there are children, only they are deleted and the directory itself stays. With
			// no children, or when listing fails, the file itself is deleted. Every exception is
			// swallowed.
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					FileUtils.deleteFile(files[i]);
				}
			} else {
				file.delete();
			}

		} catch (Exception e) {
		}
	}
}
