/*
 * Maps file names or extensions to MIME types through Android's MimeTypeMap, lowercasing the
 * extension with a fixed locale so the result does not depend on the device language.
 * getContentTypeFor always yields a type, falling back to a default (application/octet-stream in
 * the one-argument form), while getMimeTypeFromExtension returns an empty string for unknown
 * extensions and null only for a null one.
 */
package com.telvoria.net;

import android.webkit.MimeTypeMap;

import com.telvoria.file.FileUtils;

import java.util.Locale;

public class FileMimeTypeUtils {
	public static String getContentTypeFor(String filename) {
		return getContentTypeFor(filename, "application/octet-stream");
	}
	
	public static String getContentTypeFor(String filename, String defaultType) {
		String extension = FileUtils.getExtension(filename).toLowerCase(Locale.ENGLISH);
		// With no extension there is nothing to look up, so the default is returned directly.
		if(extension.length() == 0) {
			return defaultType;
		}
		
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String type = mimeTypeMap.getMimeTypeFromExtension(extension);
		
		if (type != null) {
			return type;
		} else {
			return defaultType;
		}
	}
	
	public static String getMimeTypeFromExtension(String extension) {
		String type = null;
		
		if (extension != null) {
			extension = extension.toLowerCase(Locale.US);
			
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			type = mimeTypeMap.getMimeTypeFromExtension(extension);
			
			// Unknown extensions become an empty string, which leaves null meaning only that no
			// extension was given.
			if (type == null) {
				type = "";
			}
		}
		
		return type;
	}
	
	public static String getMimeTypeFromFileName(String filename) {
		return getMimeTypeFromExtension(FileUtils.getExtension(filename));
	}
}
