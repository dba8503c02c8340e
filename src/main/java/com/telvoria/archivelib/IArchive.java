/*
 * Declares what every archive type offers: setting the password, encoding, cancellation and
 * progress callback, then listing, size totals and extraction. Error details are read back through
 * getErrorCode and getErrorMsg.
 */
package com.telvoria.archivelib;

import com.telvoria.interfaces.ProcessCallBack;

import java.io.File;
import java.util.ArrayList;

public interface IArchive {
	public ZipEntry getRootEntry();
	
	public boolean isEncrypted();
	public boolean isInputPassword();
	
	public boolean isCheckedPassword();
	public void setCheckedPassword(boolean checkPassword);
	
	public void setCancelAction(boolean isCancel);
	
	public boolean isTarFormat();
	public boolean isContainsPassword();
	
	public String getFilePath();
	public String getPassword();
	public void setPassword(String password);
	public String getEncodingName();
	public void setEncodingName(String encodeType);
	
	/*
	 * For Compress
	 */
	public int archive(ArrayList<String> archiveFiles, String newFilePath, boolean isAppend);
	
	/*
	 * For Decompress
	 */
	public int autoDetect();
	public int getErrorCode();
	public String getErrorMsg();
	
	/**
	 * ArchiveTarBase returns -1 from listTotalSize when its temp tar cannot be produced.
	 */
	public long list();
	public long listTotalSize();	
	public int unArchive(String attachFolder);
	public int unArchivePath(ZipEntry path, String attachFolder);
	
	/**
	 * These expose the temporary tar file and its TarLib, which formats that wrap a tar use.
	 */
	public boolean generateTempFile();
	public File getTempFile();
	public TarLib getTarManager();
	
	public void extractAutoDetect();
	public void print(ZipEntry targetEntry);
	
	public void setProcessCallBack(ProcessCallBack cb);
}
