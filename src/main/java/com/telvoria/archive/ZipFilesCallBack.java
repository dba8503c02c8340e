/*
 * Receives the result of a zip job: the target, a success flag and a message.
 */
package com.telvoria.archive;

import java.io.File;

public interface ZipFilesCallBack 
{
	public void onZipFilesFinished( File zip_dir, boolean result, String message );
}
