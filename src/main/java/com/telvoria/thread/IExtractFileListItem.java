/*
 * Callback for loading an archive's entry list: it receives the root entry and message, and holds
 * the password the UI supplies.
 */
package com.telvoria.thread;

import com.telvoria.archivelib.IArchive;
import com.telvoria.archivelib.ZipEntry;

public abstract interface IExtractFileListItem
{
	public abstract void onExtractFileListItemFinished(ZipEntry curRootEnty, String lastDirectory, IArchive archive);

	public abstract void setExtractPwd(String pwd);
	
	public abstract String getExtractPwd();
	
}
