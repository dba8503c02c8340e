/*
 * Handles gzip files by sending list, size and extraction through the tar-aware helpers. tgz and
 * .tar.gz files are opened as tar archives through a temporary tar file, and other gzip files are
 * handled as a single item. Decompression itself uses the inherited unArchiveGz.
 */
package com.telvoria.archivelib;

import com.telvoria.file.FileUtils;

public class GzLib extends Zlib {

	public GzLib(String filePath, ZipEntry rootEntry){
		super(filePath, rootEntry);
	}
	
	  /*********************************************************************************
		 * name: isTar
		 * description: check file path is gzip of tar
		 * input: 
		 * output: 
		 * return: result
	  *********************************************************************************/
	@Override
	protected boolean isTar(){
		String extension = FileUtils.getExtension(filePath);
		
		boolean tgz = extension.equalsIgnoreCase("tgz");
		if (tgz == true){
			return true;
		}
		
		// This calls isDirectlyTar by name, so any isTar override in Zlib is skipped; a tgz
		// extension alone also counts as tar.
		boolean result = super.isDirectlyTar();
		return result;		
	}
	
	@Override
	public long list(){
		long result = listTar();
		
		checkErrorMsg(result);
		return result;
	}
	
	@Override
	public long listTotalSize(){
		long result = listTotalSizeBaseTar();
		
		checkErrorMsg(result);
		return result;
	}
	
	@Override
	public int unArchive(String attachFolder){
		int result = unArchiveBase(attachFolder);
		
		checkErrorMsg(result);
		return result;
	}
	
	@Override
	public int unArchivePath(ZipEntry path, String attachFolder){
		int result = unArchivePathBase(path, attachFolder);
		
		checkErrorMsg(result);
		return result;
	}	
	
	//////////////////////////////////////////////////////////////////////////////
	////////////////////////// Implement decompress/compress methods
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isEncrypted(){
		// Returns false without reading the file.
		return false;
	}
	
	@Override
	public int unArchiveFile(String attachFolder){		
		// Whole-file extraction and the tar step decompress filePath with the same call; only the
		// target folder differs.
		int result = unArchiveGz(filePath, attachFolder, getParameterEncoding(), this.password);
		return result;
	}
	
	@Override
	protected int unArchiveTar(String attachFolder){
		int result = unArchiveGz(filePath, attachFolder, getParameterEncoding(), this.password);
		return result;
	}
	
}
