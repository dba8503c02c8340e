/*
 * Callback taking a file, its size, and boxed Long folder and file counts.
 */
package com.telvoria.interfaces;

import java.io.File;

public interface FilePropertyCallBack {

	void showFileProperty(File file, long size, Long folderCount, Long fileCount);
}
