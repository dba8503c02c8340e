/*
 * Opens compressed files that may hold a tar archive. When isTarFormat is set, each operation
 * first decompresses the file into the temp directory through the subclass's unArchiveTar. It then
 * passes that tar to a TarLib held in tarManager, which is created once and reused, so its
 * password and progress callback are set again on every call. Otherwise the file counts as one
 * item: listing adds one entry, the total size is the file's own size, and extraction goes to
 * unArchiveFile.
 */
package com.telvoria.archivelib;

import com.telvoria.file.FileUtils;

import java.io.File;
import java.util.Date;

public class ArchiveTarBase extends ArchiveBase {
	public ArchiveTarBase(String filePath, ZipEntry rootEntry){
		super(filePath, rootEntry);

		// isTar can be overridden and runs here, before any subclass constructor body, so an
		// override can rely only on state the super constructor sets, such as filePath.
		isTarFormat = isTar();
	}

	public boolean generateTempFile(){
		// The temp tar is built once and reused while it still exists on disk; if the file has
		// been deleted, it is built again.
		if (tempFile == null || !tempFile.exists()){
			File tempFileDirectory = getFileTempDirectory();
			String tempFileName = FileUtils.getFileNameNoExtension(filePath);
			
			// The expected name is the file name minus its last extension, with tar appended
			// unless that name already ends in tar, so x.tgz expects x.tar and x.tar.gz also
			// expects x.tar.
			if (! isDirectlyTar()){
				tempFileName = FileUtils.combineByExtension(tempFileName, "tar");
			}
			// The result of unArchiveTar is ignored; success is judged only by whether the
			// expected file exists afterwards.
			unArchiveTar(tempFileDirectory.getPath());
			
			tempFile = FileUtils.combineByFileName(tempFileDirectory, tempFileName);
			if (tempFile.exists() == false){
				return false;
			}
			
			return true;
		}
		else{
			return true;
		}
	}

	protected boolean isTar() {
		return isDirectlyTar();
	}
	
	protected boolean isDirectlyTar(){
		String fileNameNoExtension = FileUtils.getFileNameNoExtension(filePath);
		String extension = FileUtils.getExtension(fileNameNoExtension);
		boolean result = extension.equalsIgnoreCase("tar");
		
		return result;
	}
	
	@Override
	public long list() {
		return listTar();
	}
	
	/**
	 * Both sizes are the compressed file size because no uncompressed size is read here, and the
	 * count returned is always one entry.
	 */
	protected long listNoTarFile(){
		String name = FileUtils.getFileNameNoExtension(filePath);
		long compressedSize = FileUtils.getFileSize(filePath);
		long size = compressedSize;
		Date datetime = FileUtils.getFileModified(new File(filePath));
		
		ZipEntry entry = new ZipEntry(name, 0, 0, size, compressedSize, 0, null, datetime, null, 0, false);
		entry.addToRootEntry(rootEntry);
		
		return 1;		
	}
	
	protected long listTar(){
		long result = 0;
		if (isTarFormat == false){
			result = listNoTarFile();
		}
		else{
			boolean canGenerate = generateTempFile();
			// On failure this returns 0 without going through checkErrorMsg.
			if (canGenerate == false){
				return result;
			}
			
			if (tarManager == null){
				tarManager = new TarLib(tempFile.getPath(), rootEntry);
			}
			tarManager.setPassword(password);
			tarManager.setProcessCallBack(processCallBack);
			result = tarManager.list();
		}
		
		checkErrorMsg(result);
		return result;
	}	

	@Override
	public long listTotalSize(){
		long result = listTotalSizeBaseTar();
		
		checkErrorMsg(result);
		return result;
	}
	
	protected long listTotalSizeBaseTar() {
		long result = -1;
		if (isTarFormat == false){
			result = FileUtils.getFileSize(filePath);
		}
		else{
			boolean canGenerate = generateTempFile();
			if (canGenerate == false){
				checkErrorMsg(result);
				return result;
			}
			
			if (tarManager == null){
				tarManager = new TarLib(tempFile.getPath(), rootEntry);
			}
			tarManager.setPassword(password);
			tarManager.setProcessCallBack(null);
			result = tarManager.listTotalSize();
		}
		
		return result;
	}
	
	@Override
	public int unArchive(String attachFolder) {
		int result = unArchiveBase(attachFolder);
		
		checkErrorMsg(result);
		return result;
	}
	
	protected int unArchiveBase(String attachFolder){
		int result;
		if (isTarFormat == false){
			result = unArchiveFile(attachFolder);
		}
		else{
			boolean canGenerate = generateTempFile();
			if (canGenerate == false){
				checkErrorMsg(-1);
				return -1;
			}
			
			if (tarManager == null){
				tarManager = new TarLib(tempFile.getPath(), rootEntry);
			}
			tarManager.setPassword(password);
			tarManager.setProcessCallBack(processCallBack);			
			result = tarManager.unArchive(attachFolder);
		}
		
		return result;
	}
	
	@Override
	public int unArchivePath(ZipEntry path, String attachFolder) {
		int result = unArchivePathBase(path, attachFolder);
		
		checkErrorMsg(result);
		return result;
	}
	
	protected int unArchivePathBase(ZipEntry path, String attachFolder){
		int result;
		// With no tar inside there is only one item, so path is ignored and the whole file is
		// decompressed into attachFolder.
		if (isTarFormat == false){
			result = unArchiveTar(attachFolder);
		}
		else{
			boolean canGenerate = generateTempFile();
			if (canGenerate == false){
				checkErrorMsg(-1);
				return -1;
			}
			
			if (tarManager == null){
				tarManager = new TarLib(tempFile.getPath(), rootEntry);
			}
			tarManager.setPassword(password);
			tarManager.setProcessCallBack(processCallBack);
			result = tarManager.unArchivePath(path, attachFolder);
		}
		
		checkErrorMsg(result);
		return result;
	}

	/**
	 * Returns 1 and does nothing; subclasses override it to decompress filePath into attachFolder,
	 * and generateTempFile depends on that to produce the tar.
	 */
	protected int unArchiveTar(String attachFolder){
		return 1;
	}
}
