/*
 * Decides from a path's extension, MIME type and file size which built-in viewer or handler fits a
 * file. Extension checks look up the extension in small maps that are built fresh on every call,
 * where only the keys matter. The view and edit checks also use a MIME lookup by file name and cap
 * size at FileUtils.supportOpenMaxSizeForText(). isSupportView combines the text and image checks
 * and lets files without an extension open as text.
 */
package com.telvoria.filemanager;

import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.net.FileMimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SupportFileFormat {

	/**
	 * 是否是支持的压缩文件格式
	 * @param filePath
	 * @return
	 */
	public static boolean isSupportArchive(String filePath) {
		String ex = FileUtils.getExtensionLower(filePath);
		HashMap<String, String> formats = SupportFileFormat.zipExtensions();
		// Only the key "zip" exists, so every other extension returns false.
		return formats.containsKey(ex);
	}
	
	/**
	 * 是否能使用文本编辑器打开
	 * @param filePath 文件路径
	 * @param mimeType 文件的mime类型
	 * @return
	 */
	public static boolean isSupportEditText(String filePath, String mimeType) {
		// An empty or null mimeType is replaced by the lookup from the file name, with null turned
		// into "" so the indexOf below cannot fail on it.
		mimeType = StringUtils.isNullOrEmpty(mimeType) ? StringUtils.isNullSetEmpty(FileMimeTypeUtils.getMimeTypeFromFileName(filePath)) : mimeType;
		// Types not starting with "text/" fall back on the extension table, and that path has no
		// size limit; a text/ type is accepted only up to the size cap.
		if (mimeType.indexOf("text/")!=0) { 
			return isTextFileByExtension(filePath);
		}
		
		return FileUtils.getFileSize(filePath) <= FileUtils.supportOpenMaxSizeForText();
	}
	
	/**
	 * 扩展名是否在给定的格式集合中
	 * @param filePath
	 * @param formats 文件扩展名集合 为空则表示不判断文件扩展名，直接返回true
	 * @return
	 */
	public static boolean isSupportFormat(String filePath, HashMap<String, String> formats) {
		// A null map means no filter, but an empty map rejects every path.
		if (formats==null) {
			return true;
		}
		String ex = FileUtils.getExtensionLower(filePath);
		return formats.containsKey(ex);
	}
	
	/**
	 * 是否是支持的音频格式
	 * @param filePath
	 * @return
	 */
	public static boolean isSupportMusic(String filePath) {
		String ex = FileUtils.getExtensionLower(filePath);
		HashMap<String, String> formats = SupportFileFormat.musicExtensions();
		return formats.containsKey(ex);
	}
	
	/**
	 * 是否是支持的视频格式
	 * @param filePath
	 * @return
	 */
	public static boolean isSupportVideo(String filePath) {
		String ex = FileUtils.getExtensionLower(filePath);
		HashMap<String, String> formats = SupportFileFormat.videoExtensions();
		return formats.containsKey(ex);
	}
	
	/**
	 * 是否能使用文本编辑器或图片浏览器打开
	 * @param filePath 文件路径
	 * @param mimeType 文件的mime类型
	 * @return
	 */
	public static boolean isSupportView(String filePath, String mimeType) {
		// The size cap is checked first, so an oversized file is refused here even when it is text
		// or an image.
		if (FileUtils.getFileSize(filePath) > FileUtils.supportOpenMaxSizeForText()) {
			return false;
		}
		
		Boolean isEdit = SupportFileFormat.isSupportEditText(filePath, mimeType);
		if (!isEdit) {
			Boolean isImage = SupportFileFormat.isSupportViewImage(filePath, mimeType);
			if (!isImage) {
				// Neither text nor image: a file with an extension is refused, while a path whose
				// getExtension is "" is allowed to open in the text editor.
				if (!FileUtils.getExtension(filePath).equals("")) {
					return false;
				}
				else {
					// 默认为文本编辑器打开
					return true;
				}
			}
			return isImage;
		}
		return isEdit;
	}
	
	/**
	 * 是否能使用图片浏览器打开
	 * @param filePath 文件路径
	 * @param mimeType 文件的mime类型
	 * @return
	 */
	public static boolean isSupportViewImage(String filePath, String mimeType) {
		if (StringUtils.isNullOrEmpty(mimeType)) {
			mimeType = FileMimeTypeUtils.getMimeTypeFromFileName(filePath);
			// Images share the text size cap; both branches run the same test and differ only in
			// where the MIME type comes from.
			if (mimeType.indexOf("image/")==0) {
				return FileUtils.getFileSize(filePath) <= FileUtils.supportOpenMaxSizeForText();
			}
		}
		else {
			if (mimeType.indexOf("image/")==0) {
				return FileUtils.getFileSize(filePath) <= FileUtils.supportOpenMaxSizeForText();
			}
		}
		
		return false;
	}
	
	/**
	 * 是否是可以被文本编辑器打开的文件（根据扩展名）
	 * @param filePath 文件路径
	 * @return
	 */
	public static boolean isTextFileByExtension(String filePath) {
		// Lower-casing with Locale.US keeps the lookup independent of the device language; map
		// values are "" rather than null, so get(...)!=null acts as a key test.
		String ex = FileUtils.getExtension(filePath).toLowerCase(Locale.US);
		Map<String, String> dic = SupportFileFormat.textExtensions();
		return dic.get(ex)!=null;
	}
	
	/**
	 * 是否是支持的压缩文件
	 * @param zipFiles
	 * @return
	 */
	public static boolean isZipFiles(ArrayList<File> zipFiles) {
		// An empty list returns true; the first entry without the zip extension, or a directory
		// even if named like an archive, makes the result false.
		for (File f : zipFiles) {
			boolean isSupportZip = isSupportArchive(f.getName());
			if (!isSupportZip) {
				return false;
			}
			
			if (f.isDirectory()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 是否是支持的压缩文件
	 * @param zipFiles
	 * @return
	 */
	public static boolean isZipFiles(File[] zipFiles) {
		// Same rules as the list version, applied to an array.
		for (File f : zipFiles) {
			boolean isSupportZip = isSupportArchive(f.getName());
			if (!isSupportZip) {
				return false;
			}
			
			if (f.isDirectory()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 音频格式集合
	 */
	public static HashMap<String, String> musicExtensions() {
		// A new map is built on each call, so a caller may change the returned map without
		// affecting later calls.
		HashMap<String, String> ex = new HashMap<String, String>();
		ex.put("mp3", "");
		ex.put("aac", "");
		ex.put("amr", "");
		ex.put("ogg", "");
		ex.put("m4a", "");
		ex.put("wav", "");
		ex.put("mid", "");
		
		return ex;
	}
	
	/**
	 * 文本格式集合
	 */
	public static Map<String, String> textExtensions() {
		HashMap<String, String> ex = new HashMap<String, String>();
		ex.put("txt", "");
		ex.put("html", "");
		ex.put("htm", "");
		ex.put("xhtml", "");
		ex.put("css", "");
		ex.put("asp", "");
		ex.put("aspx", "");
		ex.put("cs", "");
		ex.put("vb", "");
		ex.put("xml", "");
		ex.put("js", "");
		ex.put("json", "");
		ex.put("php", "");
		ex.put("c", "");
		ex.put("cc", "");
		ex.put("cxx", "");
		ex.put("h", "");
		ex.put("m", "");
		ex.put("mm", "");
		ex.put("markdown", "");
		ex.put("md", "");
		ex.put("cpp", "");
		ex.put("erl", "");
		ex.put("strings", "");
		ex.put("properties", "");
		ex.put("rtf", "");
		ex.put("sql", "");
		ex.put("config", "");
		ex.put("py", "");
		ex.put("java", "");
		ex.put("project", "");
		ex.put("classpath", "");
		ex.put("build", "");
		ex.put("csproj", "");
		ex.put("sln", "");
		ex.put("resx", "");
		ex.put("xslt", "");
		ex.put("xsl", "");
		ex.put("lrc", "");
		ex.put("pch", "");
		ex.put("sh", "");
		ex.put("in", "");
		ex.put("m4", "");
		ex.put("am", "");
		ex.put("log", "");
		ex.put("lua", "");
		ex.put("ini", "");
		ex.put("asm", "");
		ex.put("rb", "");
		ex.put("pl", "");
		ex.put("asax", "");
		ex.put("asmx", "");
		ex.put("ashx", "");
		ex.put("pm", "");
		ex.put("hpp", "");
		ex.put("hxx", "");
		ex.put("s", "");
		ex.put("v", "");
		ex.put("inc", "");
		ex.put("url", "");
		ex.put("yaml", "");
		ex.put("yml", "");
		
		return ex;
	}
	
	/**
	 * 视频格式集合
	 */
	public static HashMap<String, String> videoExtensions() {
		HashMap<String, String> ex = new HashMap<String, String>();
		ex.put("mp4", "");
		ex.put("3gp", "");
		
		return ex;
	}
	
	/**
	 * 压缩文件格式集合
	 */
	public static HashMap<String, String> zipExtensions() {
		HashMap<String, String> ex = new HashMap<String, String>();
		ex.put("zip", "");
		
		return ex;
	}
}
