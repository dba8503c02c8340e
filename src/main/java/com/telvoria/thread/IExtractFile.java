/*
 * Callback for entry extraction: it receives the finished result and holds the password that the
 * UI supplies to the waiting background task.
 */
package com.telvoria.thread;

import com.telvoria.archivelib.IArchive;

public interface IExtractFile
{
	public abstract void onExtractFileFinished(IArchive archive, String msg ,String desPath);
	
	public abstract void onExtractFileItemsFinished(IArchive archive, String msg , String desPath, boolean isTemp);
	
	public abstract void setExtractPwd(String pwd);

	public abstract String getExtractPwd();
	
}
