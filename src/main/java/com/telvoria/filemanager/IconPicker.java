/*
 * Maps file extensions to drawable resource ids for list icons through one static table. init
 * fills the table and must run before getIcon; otherwise every lookup falls back to
 * R.drawable.unknown. Several extensions share one drawable, such as all the audio formats.
 */
package com.telvoria.filemanager;

import com.telvoria.R;

import java.util.HashMap;

public class IconPicker
{
	/**
	 * Process-wide shared state, filled only by init.
	 */
	private static final HashMap<String, Integer> iconPick = new HashMap<String, Integer>(60, 0.9f);

    /**
     * Exact, case-sensitive match on the extension without its dot. "png" finds R.drawable.image,
     * while "PNG", ".png", null or an unlisted extension return R.drawable.unknown.
     */
    public static int getIcon(final String extension)
    {
        Integer iconResId = iconPick.get(extension);
        return iconResId != null ? iconResId : R.drawable.unknown;
    }
    
    /**
     * Calling init again rewrites the same pairs. Entries are grouped by kind: office documents,
     * audio, video, images, archives, text and fonts, then source and markup.
     */
    public static void init()
	{
    	iconPick.put("psd", R.drawable.psd);
    	iconPick.put("ppt", R.drawable.ppt);
    	iconPick.put("pptx", R.drawable.ppt);
    	iconPick.put("doc", R.drawable.doc);
    	iconPick.put("docx", R.drawable.doc);
    	iconPick.put("xls", R.drawable.xls);
    	iconPick.put("xlsx", R.drawable.xlsx);
    	iconPick.put("ods", R.drawable.ods);
    	iconPick.put("odt", R.drawable.odt);
    	
    	iconPick.put("mp3", R.drawable.audio);
    	iconPick.put("wma", R.drawable.audio);
    	iconPick.put("aif", R.drawable.audio);
    	iconPick.put("m4a", R.drawable.audio);
    	iconPick.put("m4p", R.drawable.audio);
    	iconPick.put("mid", R.drawable.audio);
    	iconPick.put("midi", R.drawable.audio);
    	iconPick.put("aac", R.drawable.audio);
    	iconPick.put("ogg", R.drawable.audio);
    	iconPick.put("wav", R.drawable.audio);
    	
    	iconPick.put("mp4", R.drawable.video);
    	iconPick.put("3gp", R.drawable.video);
    	iconPick.put("webm", R.drawable.video);
    	iconPick.put("flv", R.drawable.video);
    	iconPick.put("rmvb", R.drawable.video);
    	iconPick.put("rm", R.drawable.video);
    	iconPick.put("wmv", R.drawable.video);
    	iconPick.put("avi", R.drawable.video);
    	iconPick.put("mov", R.drawable.video);
    	iconPick.put("mpg", R.drawable.video);
    	iconPick.put("m4v", R.drawable.video);
    	
    	
    	iconPick.put("bmp", R.drawable.image);
    	iconPick.put("gif", R.drawable.image);
    	iconPick.put("jpg", R.drawable.image);
    	iconPick.put("png", R.drawable.image);
    	iconPick.put("jpeg", R.drawable.image);
    	iconPick.put("tiff", R.drawable.image);

    	iconPick.put("apk", R.drawable.appicon);
    	iconPick.put("zip", R.drawable.zip);
    	iconPick.put("cbz", R.drawable.zip);
    	// gzip, gz and tgz share one icon, as do the bz variants; jar and deb use the generic
    	// archive icon.
    	iconPick.put("gzip", R.drawable.gz);
    	iconPick.put("gz", R.drawable.gz);
    	iconPick.put("tgz", R.drawable.gz);
    	iconPick.put("tar", R.drawable.tar);
    	iconPick.put("bz", R.drawable.bz2);
    	iconPick.put("tbz", R.drawable.bz2);
    	iconPick.put("bz2", R.drawable.bz2);
    	iconPick.put("tbz2", R.drawable.bz2);
    	iconPick.put("jar", R.drawable.archive);
    	iconPick.put("7z", R.drawable.sevenz);
    	iconPick.put("rar", R.drawable.rar);
    	iconPick.put("cbr", R.drawable.rar);
    	iconPick.put("deb", R.drawable.archive);
    	
    	iconPick.put("txt", R.drawable.txt);
    	iconPick.put("pdf", R.drawable.pdf);
    	iconPick.put("otf", R.drawable.font);
    	iconPick.put("ttf", R.drawable.font);
    	
    	// Each source and markup type has its own drawable.
    	iconPick.put("c", R.drawable.c);
    	iconPick.put("h", R.drawable.h);
    	iconPick.put("cpp", R.drawable.cpp);
    	iconPick.put("hpp", R.drawable.hpp);
    	iconPick.put("xml", R.drawable.xml);
    	iconPick.put("yml", R.drawable.yml);
    	
    	iconPick.put("htm", R.drawable.html);
    	iconPick.put("html", R.drawable.html);
	}
}
