/*
 * File manager variant that only swaps in the fileupload layout.
 */
package com.telvoria.filemanager;

import com.telvoria.R;

public class FileUploadActivity extends FileManagerActivity
{
	@Override
	protected void loadContentView()
	{
		this.setContentView(R.layout.fileupload);
	}
}
