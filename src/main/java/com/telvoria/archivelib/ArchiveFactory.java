/*
 * Maps file extensions to archive handler types. Each extension method builds a new map keyed by
 * lowercase extension, and the empty-string values are never read. Each is* check lowercases the
 * path's extension with Locale.US and looks it up in one of those maps. createArchive tries zip,
 * rar, tar, bzip2, 7z and gzip in that order and returns null when nothing matches.
 * archiveExtensions always covers zip and rar, and adds the other formats only when the
 * application setting allows all of them.
 */
package com.telvoria.archivelib;

import com.telvoria.application.FileCommonApplication;
import com.telvoria.file.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ArchiveFactory {
	
	 /**
	  * Example: with the setting off, "a.tgz" is not in this map, so isSupportExtract is false
	  * even though isGzip and createArchive accept it.
	  */
	 public static Map<String, String> archiveExtensions() {
			Map<String,String> extensions = new HashMap<String,String>(
					zipExtensions());
			extensions.putAll(rarExtensions());
			boolean isSupportAll = FileCommonApplication.instance()
					.isExtractAllSupportExtensions();
			if (isSupportAll) {
				extensions.putAll(gzipExtensions());
				extensions.putAll(tarExtensions());
				extensions.putAll(sevenZipExtensions());
				extensions.putAll(bz2Extensions());
			}
			return extensions;
		}

		public static Map<String, String> bz2Extensions() {
			Map<String, String> extensions = new HashMap<String,String>();
			extensions.put("bz", "");
			extensions.put("bz2", "");
			extensions.put("tbz", "");
			extensions.put("tbz2", "");
			return extensions;
		}

		/**
		 * Each call gets a new root entry. No extension appears in two sets, so the order of
		 * checks does not change the choice; "notes.txt" returns null.
		 */
		public static IArchive createArchive(String filePath) {
			ZipEntry entry = ZipEntry.rootEntry();
			if (isZip(filePath)) {
				return new Zlib(filePath, entry);
			} else if (isRar(filePath)){
				return new Unrar(filePath, entry);
			}else if (isTar(filePath)){
				return new TarLib(filePath, entry);
			}else if (isBzip2(filePath)){
				return new Bzip2(filePath, entry);
			}else if (isSevenZip(filePath)){
				return new Sevenlib(filePath, entry);
			}else if (isGzip(filePath)){
				return new GzLib(filePath, entry);
			}else{
				return null;
			}
		}

		/**
		 * Builds a zip handler with no source path or root entry, for writing rather than reading.
		 */
		public static IArchive createCompressArchive() {
			return new Zlib(null, null);
		}
		
		public static Map<String, String> gzipExtensions(){
			Map<String, String> extensions = new HashMap<String,String>();
			extensions.put("gz", "");
			extensions.put("tgz", "");
			extensions.put("gzip", "");
			return extensions;
		}
		
		public static boolean isBzip2(File file){
			return isBzip2(file.getPath());
		}
		
		/**
		 * Example: "Photos.TBZ2" gives the extension "tbz2", which is in the bzip2 set.
		 */
		public static boolean isBzip2(String filePath){
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return bz2Extensions().containsKey(extName);
		}
		
		public static boolean isGzip(File file){
			return isGzip(file.getPath());
		}
		
		public static boolean isGzip(String filePath){
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return gzipExtensions().containsKey(extName);
		}
		
		public static boolean isRar(File file){
			return isRar(file.getPath());
		}
		
		public static boolean isRar(String filePath){
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return rarExtensions().containsKey(extName);
		}
		
		public static boolean isSevenZip(File file){
			return isSevenZip(file.getPath());
		}
		
		public static boolean isSevenZip(String filePath){
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return sevenZipExtensions().containsKey(extName);
		}
		
		public static boolean isSupportExtract(File file){
			return isSupportExtract(file.getPath());
		}
		
		public static boolean isSupportExtract(String filePath){// 以后缀为准
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return archiveExtensions().containsKey(extName);
		}
		
		public static boolean isTar(File file){
			return isTar(file.getPath());
		}
		
		public static boolean isTar(String filePath){
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return tarExtensions().containsKey(extName);
		}
		
		public static boolean isZip(File file){
			return isZip(file.getPath());
		}

		public static boolean isZip(String filePath) {
			String extName = FileUtils.getExtension(filePath)
					.toLowerCase(Locale.US);
			return zipExtensions().containsKey(extName);
		}

		/**
		 * "cbr" files are opened as rar.
		 */
		public static Map<String, String> rarExtensions() {
			Map<String, String> extensions = new HashMap<String,String>();
			extensions.put("rar", "");
			extensions.put("cbr", "");
			return extensions;
		}
		
		public static Map<String, String> sevenZipExtensions(){
			Map<String, String> extensions = new HashMap<String,String>();
			extensions.put("7z", "");
			return extensions;
		}
		
		public static Map<String, String> tarExtensions(){
			Map<String, String> extensions = new HashMap<String,String>();
			extensions.put("tar", "");
			return extensions;
		}

		/**
		 * "cbz", "ipa" and "jar" are opened with the zip handler.
		 */
		public static Map<String, String> zipExtensions() {
			Map<String,String> extensions = new HashMap<String,String>();
			extensions.put("zip", "");
			extensions.put("cbz", "");
			extensions.put("ipa", "");
			extensions.put("jar", "");
			return extensions;
		}


}
