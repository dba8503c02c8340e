/*
 * Adds RAR support through the unrarandroid native library. Each operation passes filePath, an
 * encoding and the password to a native method and records the outcome with checkErrorMsg.
 * isEncrypted caches its answer in isContainsPassword, guarded by isCheckedPassword. autoDetect
 * runs native encoding detection before the inherited step. While listing, onCallBackLoadZipEntry
 * decodes each item's name and adds a ZipEntry under rootEntry, returning 0 to stop on
 * cancellation.
 */
package com.telvoria.archivelib;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Unrar extends ArchiveBase {
	
	public interface Read {
		  public int callback(byte[] buffer);
	}
	
	static {
		try {
			System.loadLibrary("unrarandroid");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			throw new UnsatisfiedLinkError();
		}
	}		
	
	public Unrar(){
		
	}
	
	public Unrar(String fileName, ZipEntry rootEntry){
		super(fileName, rootEntry);
	}
	
	  /*********************************************************************************
		 * name: isEncrypted
		 * description: check filepath is encrypted file
		 * input: 
		 * output: 
		 * return: result
	  *********************************************************************************/
	public boolean isEncrypted(){
		boolean result;
		// Only the first call reaches native code; later calls reuse isContainsPassword until
		// isCheckedPassword is set back to false.
		if (isCheckedPassword == false){
			int isEncrypted = isEncrypted(filePath);
			
			result = (isEncrypted == 0) ? false : true;
			
			isContainsPassword = result;
			isCheckedPassword = true;
		}
		else{
			result = isContainsPassword;
		}

		return result;
	}	
	
	@Override
	public int autoDetect(){
		int result = autoDetectEncoding(filePath, getParameterEncoding(), this.password);
		
		// auto set encoding
		if (result > 0){
			super.autoDetect();
		}

		checkErrorMsg(result);
		return result;
	}
	
	@Override
	public long list(){
		long result = listFiles(filePath, getParameterEncoding(), this.password, false);
		
		checkErrorMsg(result);
		return result;
	}

	@Override
	public long listTotalSize(){
		long result = listFiles(filePath, getParameterEncoding(), this.password, true);
		
		checkErrorMsg(result);
		return result;
	}
	
	@Override
	public int unArchive(String attachFolder){
		int result = unArchive(filePath, attachFolder, getParameterEncoding(), this.password);
		
		checkErrorMsg(result);
		return result;
	}	
	
	@Override
	public int unArchivePath(ZipEntry path, String attachFolder){
		// The entry's leading path picks what to extract, and the entry itself goes to native code
		// as rootEntry.
		int result = unArchiveItem(filePath, attachFolder, getParameterEncoding(), this.password, path.getLeadingPath(), path);
		
		checkErrorMsg(result);
		return result;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//////////////////////////// 以下都是Native方法
	/////////////////////////////////////////////////////////////////////////////
    public native int isEncrypted(String zipFile);
    public native int autoDetectEncoding(String zipFile, String encodingType, String password);
    public native long listFiles(String rarFilePath, String encodingType, String password, boolean isGetTotalSize);
    public native int unArchive(String zipFile, String attachFolder, String encodingType, String password);
    public native int unArchiveItem(String zipFile, String attachFolder, String encodingType, String password, String path, ZipEntry rootEntry);
	
	// for rar file -- call back
    public int onCallBackLoadZipEntry(byte[] filenameBytes, byte[] extarInfo, int internalAttributes, int externalAttributes, int time, int size, 
			 int crc, String comment, int[] datetimeList, int isDirectory){
		 
		// check cancel action
		if (isCancelAction == true){
			return 0;
		}
		
		if (processCallBack != null && processCallBack.isProcessCanceled() == true){
			return 0;
		}	
		
		if (filenameBytes.length > 0){			
			// datetimeList is read without a null check, so when the name is non-empty it must
			// hold at least six values: year, zero-based month, day, hour, minute, second.
			Calendar datetime = new GregorianCalendar(datetimeList[0], datetimeList[1], datetimeList[2], datetimeList[3], datetimeList[4], datetimeList[5]);
			datetime.setTimeZone(TimeZone.getDefault());
			
			// file name
			String nameString = null;
			try {
				// The name comes from extarInfo read as UTF-32LE; filenameBytes is used only if
				// the runtime lacks that charset, decoded first with encodingName and then with
				// the platform default.
				nameString = new String(extarInfo, "UTF-32LE");
			} catch (UnsupportedEncodingException e1) {
				try {
					nameString = new String(filenameBytes, encodingName);
				} catch (UnsupportedEncodingException e) {
					nameString = new String(filenameBytes);
				}
			}
			
			// time, size and isDirectory are ints here, which selects the ten-argument ZipEntry
			// constructor.
			ZipEntry item = new ZipEntry(nameString, internalAttributes, externalAttributes, time, size, crc, comment, 
				(datetime == null) ? null : datetime.getTime(),
				null, isDirectory);
			
			item.addToRootEntry(rootEntry);
		}		
		
	    // Returns 1 to continue, including when the name is empty and no entry was added.
	    return 1;
   }
}
