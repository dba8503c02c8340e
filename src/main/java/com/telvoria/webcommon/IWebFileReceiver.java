/*
 * Callbacks a file-browsing screen exposes: its Handler, list reload, text-file editing, scroll
 * value and current path.
 */
package com.telvoria.webcommon;

import android.os.Handler;

public interface IWebFileReceiver {
	public Handler getHandler();

	/**
	 * 获取指定文件夹下的文件名称，包括文件文件夹
	 */
	public void loadFileLists();

	public void OnEditTextFile(String url, String name, String encode);

	public void setScrollValue(String value);

	public String getCurrentPath();

}
