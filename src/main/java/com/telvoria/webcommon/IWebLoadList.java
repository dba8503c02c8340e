/*
 * Listener told whether loading a file list failed or succeeded, with the files.
 */
package com.telvoria.webcommon;

import java.util.ArrayList;

public interface IWebLoadList {
	public void onWebLoadListFailure();

	public void onWebLoadListSuccess(ArrayList<FileWebItem> files);
}
