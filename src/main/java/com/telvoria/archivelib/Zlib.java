/*
 * Wraps a native zip library: each public operation calls a native method with the archive path,
 * the encoding from getParameterEncoding and the password, then hands the result to checkErrorMsg
 * before returning it. onCallBackLoadZipEntry receives one item's raw name bytes and metadata,
 * turns them into a ZipEntry and attaches it under rootEntry.
 */
package com.telvoria.archivelib;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Zlib extends ArchiveTarBase {
	
	static {
		// Loading runs when the class is first initialized; a failed load makes initialization
		// fail with an UnsatisfiedLinkError.
		try {
			System.loadLibrary("zlibandroid");
		} catch (UnsatisfiedLinkError e) {
			throw new UnsatisfiedLinkError();
		}
	}

	protected int handle;
	
	public native int archivePath(ArrayList<String> paths, String archivePath, String basePath, boolean excludeContainingFolder);
	@Override
	public int archive(ArrayList<String> paths, String archivePath, boolean excludeContainingFolder) {
		int result = archivePath(paths, archivePath, null, excludeContainingFolder);
		checkErrorMsg(result);
		return result;
	}
	
	public Zlib(String filePath, ZipEntry root) {
		super(filePath, root);
		handle = 0;
	}

	public native int autoDetectEncoding(String archiveFilePath, String encoding, String passWord);
	
	@Override
	public int autoDetect() {
		int result = autoDetectEncoding(filePath, getParameterEncoding(), password);
		// Only a positive native result triggers the base class's own autoDetect step.
		if (result > 0) {
			super.autoDetect();
		}
		checkErrorMsg(result);
		return result;
	}

	public native int isEncrypted(String archiveFilePath);
	@Override
	public boolean isEncrypted() {
		// The native check runs once; later calls reuse the cached flag, with any nonzero native
		// result meaning encrypted.
		if (!isCheckedPassword) {
			isContainsPassword = (isEncrypted(filePath)!=0);
			isCheckedPassword = true;
			return isContainsPassword;
		}
		return isContainsPassword;
	}

	@Override
	public boolean isSupportAutoDetectOnExtractFile() {
		return true;
	}

	@Override
	protected boolean isTar() {
		return false;
	}

	public native long listFiles(String archiveFilePath, String encoding, String passWord, boolean statTotalSizeOnly );
	@Override
	public long list() {
		long result = listFiles(filePath, getParameterEncoding(), password, false);
		checkErrorMsg(result);
		return result;
	}

	@Override
	public long listTotalSize() {
		// Same native listing as list, but with statTotalSizeOnly set.
		long result = listFiles(filePath, getParameterEncoding(), password, true);
		checkErrorMsg(result);
		return result;
	}

	@Override
	public String onCallBackGetNameWithEncoding(byte[] nameData) {
		try {
			return new String(nameData, encodingName);
		} catch (UnsupportedEncodingException e) {
			return new String(nameData);
		}
	}

	public int onCallBackLoadZipEntry(byte[] nameData, int pos, int num_of_file, int compressedSize,
			int uncompressedSize, int compressionType, String aliasTargetPath, int[] dateData) {
		// A cancelled action returns 0 before any entry is built; every other call returns 1,
		// including the empty-name case that builds nothing.
		if (isCancelAction || (processCallBack != null && processCallBack.isProcessCanceled()))
			return 0;

		// An empty name is skipped. dateData[1] goes straight into GregorianCalendar, whose months
		// count from 0, so it must already be zero-based.
		if (nameData.length > 0) {
			// build the entry date from the date fields passed in by the native code
			GregorianCalendar startDate = new GregorianCalendar(
					dateData[0], dateData[1], dateData[2], dateData[3],
					dateData[4], dateData[5]);
			startDate.setTimeZone(TimeZone.getDefault());
			String nameWithEncoding = null;
			// If the encoding name is unsupported, the bytes are decoded with the platform default
			// charset instead.
			try {
				nameWithEncoding = new String(nameData, encodingName);
			} catch (UnsupportedEncodingException e) {
				nameWithEncoding = new String(nameData);
			}
			if (nameWithEncoding != null) {
				// The entry starts with no parent and a CRC of 0; addToRootEntry then places it by
				// its leading path, creating directories as needed.
				ZipEntry entry = new ZipEntry(nameWithEncoding, pos,
						num_of_file, compressedSize, uncompressedSize,
						compressionType, aliasTargetPath, startDate.getTime(), null, 0);
				entry.addToRootEntry(rootEntry);
			}
		}
		return 1;
	}

	public native int unArchive(String archiveFilePath, String unArchiveToDirectory, String encoding, String passWord);
	@Override
	public int unArchive(String unArchiveToDirectory) {
		int result = unArchive(filePath, unArchiveToDirectory, getParameterEncoding(), password);
		checkErrorMsg(result);
		return result;
	}
	
	public native int unArchiveGz(String archiveFilePath, String unArchiveToFilePath,
                                       String encoding, String passWord);
	
	public native int unArchiveItem(String archiveFilePath, String unArchiveToDirectory, String encoding,
			String passWord, String path, ZipEntry entry);
	@Override
	public int unArchivePath(ZipEntry entry, String unArchiveToDirectory) {
		// The entry's leading path is passed as the path argument together with the entry itself.
		int result = unArchiveItem(filePath, unArchiveToDirectory, getParameterEncoding(), password,
				entry.getLeadingPath(), entry);
		checkErrorMsg(result);
		return result;
	}
}
