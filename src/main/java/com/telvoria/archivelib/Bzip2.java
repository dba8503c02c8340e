/*
 * Adds bzip2 support to the tar-aware base. Names ending in tbz or tbz2 count as tar, and both
 * whole-file extraction and the tar step call one native unArchive with the path, parameter
 * encoding and password. onCallBackLoadZipEntry turns one item's fields into a ZipEntry under
 * rootEntry, or returns 0 when canceled.
 */
package com.telvoria.archivelib;

import com.telvoria.file.FileUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Bzip2 extends ArchiveTarBase {
	static {
		try {
			// A load failure is rethrown as a new UnsatisfiedLinkError without the original
			// message, so class initialization fails.
			System.loadLibrary("Bzip2Android");
		} catch (UnsatisfiedLinkError e) {
			throw new UnsatisfiedLinkError();
		}
	}

	public Bzip2(String filePath, ZipEntry rootEntry){
		super(filePath, rootEntry);
	}
	
	  /*********************************************************************************
		 * name: isTar
		 * description: check file path is bzip2 of tar
		 * input: 
		 * output: 
		 * return: result
	  *********************************************************************************/
	@Override
	protected boolean isTar(){
		// These are checked before the base test so that single-extension names such as a.tbz2
		// count as tar.
		String extension = FileUtils.getExtension(filePath);
		
		boolean tbz = extension.equalsIgnoreCase("tbz");
		boolean tbz2 = extension.equalsIgnoreCase("tbz2");
		if (tbz == true || tbz2 == true){
			return true;
		}
		
		boolean result = super.isTar();
		return result;
	}

	public boolean isEncrypted() {
		// BZip2 no support encrypted
		return false;
	}

	public int onCallBackLoadZipEntry(byte[] nameBytes, int internalAttributes, int externalAttributes, long time, long size, int crc,
			 String comment, int[] datetimeList, boolean isDirectory) {
		
		// check cancel action
		if (isCancelAction == true){
			// Returning 0 signals cancellation; returning 1 means continue.
			return 0;
		}
		
		if (processCallBack != null && processCallBack.isProcessCanceled() == true){
			return 0;
		}		
		
		// An empty name adds no entry but still returns 1, so processing continues.
		if (nameBytes.length > 0){
			Calendar calendar = null;
			
			// The array is read as year, month, day, hour, minute, second; GregorianCalendar
			// treats the month as zero-based, so 0 means January.
			if (datetimeList != null){
				calendar = new GregorianCalendar(datetimeList[0], datetimeList[1], datetimeList[2], datetimeList[3], datetimeList[4], datetimeList[5]);
				calendar.setTimeZone(TimeZone.getDefault());
			}
			
			// filename
			String fileName = new String(nameBytes);

			// The name was decoded with the platform default charset, not encodingName.
			ZipEntry entry = new ZipEntry(fileName, internalAttributes, externalAttributes, time, size, crc, comment, 
					(calendar == null) ? null : calendar.getTime(),
					null, 0, isDirectory);
			
			entry.addToRootEntry(rootEntry);
		}
		
		return 1;
	}
	



	//////////////////////////////////////////////////////////////////////////////
	////////////////////////// 直接解壓縮Native方法，以及底下所有的Native方法
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public int unArchiveFile(String attachFolder){
		int result = unArchive(filePath, attachFolder, getParameterEncoding(), this.password);
		return result;
	}
	
	public native int unArchive(String zipFile, String attachFolder, String encodingType, String password);
	
	  /*********************************************************************************
		 * name: unArchiveTar
		 * description: decompress bzip2 file to attach folder
		 * input: attachFolder
		 * output: 
		 * return: result
	  *********************************************************************************/
	@Override
	protected int unArchiveTar(String attachFolder){		
		// Same native call as unArchiveFile; generateTempFile points attachFolder at the temp
		// directory to get the inner tar.
		int result = unArchive(filePath, attachFolder, getParameterEncoding(), this.password);
		return result;
	}

	public native int isEncrypted(String zipFile);
}
