/*
 * Adds 7z support by sending each operation to native methods from the 7zandroid library and
 * recording the outcome with checkErrorMsg. Listing and size totals share one native listFiles
 * call, with a flag choosing which result it returns. While listing, onCallBackLoadZipEntry adds
 * one ZipEntry per item under rootEntry, and it returns 0 to stop when the action or the progress
 * callback is canceled.
 */
package com.telvoria.archivelib;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Sevenlib extends ArchiveBase {
	
	static {
		try {
			System.loadLibrary("7zandroid");
		} catch (UnsatisfiedLinkError e) {
			throw new UnsatisfiedLinkError();
		}
	}
	
	public Sevenlib(String filePath, ZipEntry rootEntry){
		super(filePath, rootEntry);
	}

	
	//////////////////////////////////////////////////////////////////////////////
	////////////////////////// Implement decompress/compress methods
	//////////////////////////////////////////////////////////////////////////////	
	@Override
	public boolean isEncrypted(){		
		// Any nonzero native result counts as encrypted.
		int result = isEncrypted(filePath);
		if (result != 0){
			return true;
		}

		return false;
	}
	
	@Override
	public long list(){
		// list and listTotalSize pass encodingName as stored, while unArchive passes
		// getParameterEncoding().
		long result = listFiles(filePath, encodingName, password, false);
		
		checkErrorMsg(result);
		return result;
	}

	@Override
	public long listTotalSize(){
		long result = listFiles(filePath, encodingName, password, true);
		
		checkErrorMsg(result);
		return result;
	}	
	
	@Override
	public int unArchive(String attachFolder){
		int result = unArchiveFile(attachFolder, getParameterEncoding(), this.password);
		
		checkErrorMsg(result);
		return result;
	}
	
	/**
	 * Uses the given encoding and password instead of the instance fields.
	 */
	public int unArchiveFile(String attachFolder, String encoding, String password){
		int result = unArchive(filePath, attachFolder, encoding, password);
		return result;
	}
	
	@Override
	public int unArchivePath(ZipEntry path, String attachFolder){
		// The entry's leading path picks what to extract, and the entry itself is passed to native
		// code as rootEntry.
		int result = unArchiveItem(filePath, attachFolder, encodingName, this.password, path.getLeadingPath(), path);
		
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
	
	// for 7z file -- call back
	public int onCallBackLoadZipEntry(byte[] filename, int internalAttributes, int externalAttributes, long time, long size, int crc,
			 String comment, int[] datetimeList, boolean isDirectory) {
		 
		// check cancel action
		if (isCancelAction == true){
			return 0;
		}

		if (processCallBack != null && processCallBack.isProcessCanceled() == true){
			return 0;
		}	
			
		// An empty name adds no entry but still returns 1, so listing continues.
		if (filename.length > 0){
			Calendar datetime = null;
			if (datetimeList == null){				
				datetime = null;
			} else{
				// The values are year, month, day, hour, minute, second; GregorianCalendar reads
				// the month as zero-based.
				datetime = new GregorianCalendar(datetimeList[0], datetimeList[1], datetimeList[2], datetimeList[3], datetimeList[4], datetimeList[5]);
				datetime.setTimeZone(TimeZone.getDefault());
			}
			
			// Decoded with the platform default charset, not encodingName.
			String nameString = new String(filename);
			
			ZipEntry item = new ZipEntry(nameString, internalAttributes, externalAttributes, time, size, crc, comment, 
				(datetime == null) ? null : datetime.getTime(),
				null, 0, isDirectory);
			
			item.addToRootEntry(rootEntry);
		}
		
	    return 1;
   }
}
