/*
 * Pairs a File with a resource id for its list row; the file can be replaced later, the id cannot.
 */
package com.telvoria.filemanager;

import java.io.File;

public class FileListItem
{
	private File file;
	private int resId;

	public FileListItem(final File file, final int resId)
	{
		this.file = file;
		this.resId = resId;
	}
	
	public File getFile()
	{
		return this.file;
	}
	
	public int getResId()
	{
		return this.resId;
	}

	public void setFile(final File file)
	{
		this.file = file;
	}
}
