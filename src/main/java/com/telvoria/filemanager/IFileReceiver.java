/*
 * Like the archive variant, but with a current directory and File scroll targets.
 */
package com.telvoria.filemanager;

import android.os.Handler;

import java.io.File;

public interface IFileReceiver
{
	File getCurrentDirectory();
	Handler getHandler();
	void loadFileLists();
	void setScrollValueFile(final File file);
}
