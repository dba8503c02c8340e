/*
 * Adds tar support backed by the tarandroid native library; ArchiveTarBase uses it on the
 * temporary tar file it extracts. Each public operation calls the matching native method with
 * filePath, an encoding and the password, then passes the result to checkErrorMsg. While listing,
 * onCallBackLoadZipEntryTar builds each ZipEntry and returns 0 to stop on cancellation.
 */
package com.telvoria.archivelib;

import java.util.Date;

public class TarLib extends ArchiveBase {	
	protected int handle = 0;
	static {
		try {
			System.loadLibrary("tarandroid");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			throw new UnsatisfiedLinkError();
		}
	}
	
	public TarLib(){
		
	}

	public TarLib(String fileName, ZipEntry rootEntry){
		super(fileName, rootEntry);
	}

	
	//////////////////////////////////////////////////////////////////////////////
	////////////////////////// Implement decompress/compress methods
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isEncrypted() {
		// Any nonzero native result means encrypted.
		int result = this.isEncrypted(filePath);
		if (result == 0){
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public long list() {
		long result = listFiles(filePath, getParameterEncoding(), password, false);
		
		checkErrorMsg(result);
		return result;
	}
	
	@Override
	public long listTotalSize() {
		// Unlike list, the size total passes encodingName as stored rather than
		// getParameterEncoding().
		long result = listFiles(filePath, encodingName, password, true);
		
		checkErrorMsg(result);
		return result;
	}

	@Override
	public int unArchive(String attachFolder) {
		int result = unArchive(filePath, attachFolder, getParameterEncoding(), this.password);
		
		checkErrorMsg(result);
		return result;
	}

	@Override
	public int unArchivePath(ZipEntry path, String attachFolder) {
		int result = unArchiveItem(filePath, attachFolder, getParameterEncoding(), this.password, path.getLeadingPath(), path);
		
		checkErrorMsg(result);
		return result;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//////////////////////////// 以下都是Native方法
	/////////////////////////////////////////////////////////////////////////////
    public native int isEncrypted(String zipFile);
    public native long listFiles(String zipFile, String encodingType, String password, boolean isGetTotalSize);
    public native int unArchive(String zipFile, String attachFolder, String encodingType, String password);
    public native int unArchiveItem(String zipFile, String attachFolder, String encodingType, String password, String path, ZipEntry rootEntry);
	
	// for tar file
    public int onCallBackLoadZipEntryTar(String nameString, int internalAttributes, int externalAttributes, 
				int time, int size, int crc, String comment, long timeStamp, int isDirectory) {
		
				// check cancel action
				if (isCancelAction == true){
					return 0;
				}

				if (processCallBack != null && processCallBack.isProcessCanceled() == true){
					return 0;
				}		
	
				// timeStamp is read as seconds since the epoch; zero or a negative value means no
				// date, so the entry gets a null time.
				boolean isNullDate = (timeStamp <= 0);
				
				Date datetime = null;
				if (isNullDate == false){				
					// Converted to milliseconds in long arithmetic: 1,000,000 seconds becomes
					// 1,000,000,000 ms.
					datetime = new Date(timeStamp * 1000);
				}
				
				// The name arrives as a String and there is no empty-name check, so every call
				// that is not canceled adds an entry; isDirectory is passed as an int.
				ZipEntry item = new ZipEntry(nameString, internalAttributes, externalAttributes, time, size, crc, comment, 
					datetime, null, isDirectory);
				
				item.addToRootEntry(rootEntry);
			
				// 1 means continue; the 0 returns above signal cancellation.
				return 1;
		}
}
