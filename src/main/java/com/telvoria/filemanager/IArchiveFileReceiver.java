/*
 * Callbacks for a screen that reloads its list and scrolls to a path string.
 */
package com.telvoria.filemanager;

import android.os.Handler;

public interface IArchiveFileReceiver
{
	Handler getHandler();
	void loadFileLists();
	void setScrollValueFile(final String parameter);
}
