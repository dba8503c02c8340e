/*
 * A web action that also yields the file list it produced.
 */
package com.telvoria.webcommon;

import java.util.ArrayList;

public interface IWebListAction extends IWebAction {
	public ArrayList<FileWebItem> getContentList();
}
