/*
 * Builds the user-facing strings for file operations: confirmation questions worded for one file
 * or for many, and access-denied warnings that list file names. Each warning method picks files by
 * its own test, joins the chosen names with ";", prefixes the access_denied resource text and a
 * colon, and returns null when no file was picked, so callers can check for null before showing
 * anything. Strings come from com.baselib.R and are resolved through the application context.
 */
package com.telvoria.filemanager;

import com.baselib.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.utils.ArrayUtils;

import java.io.File;
import java.util.ArrayList;

public class OpertionUtils {

	/**
	 * Unlike the other warning builders this applies no filter, so every file in the list is
	 * named. A null or empty list gives null; for files a.txt and b.txt the result is the
	 * access_denied text followed by ":a.txt;b.txt".
	 */
	public static String getAllFilesWarningMessage(ArrayList<File> files) 
	{
		if(files == null || files.size() == 0)
			return null;
		
	    ArrayList<String> warningFiles = null;
	    
		for(File file: files)
		{
            if (warningFiles == null) {
                warningFiles = new ArrayList<String>();
            }

			warningFiles.add(StringUtils.isNullOrEmptySet(FileUtils.getFileName(file), "/"));
		}
		
		String resultString = warningFiles == null ? null : ArrayUtils.join(warningFiles, ";"); 
		
		if(resultString != null)
		{
		   resultString = CommonApplication.getContext().getString(R.string.access_denied) + ":" + resultString;
		}
		
		return  resultString;
	}

	/**
	 * Both ids must name format strings: singularString is formatted with the single file's name
	 * and pluralString with the file count. No files gives an empty string, one file uses the
	 * singular form, and three files format the plural form with 3.
	 */
	public static String getAskToActionMessage(ArrayList<File> files, int singularString, int pluralString)
	{
	    String toastString = "";
        
        if (files.size() == 0)
        {
            // do nothing
        }
        else if (files.size() == 1)
        {
            File file = files.get(0);
            toastString = String.format(CommonApplication.getContext().getString(singularString), file.getName());
        }
        else
        {
            toastString = String.format(CommonApplication.getContext().getString(pluralString), files.size());
        }

        return toastString;
	}

    public static String getAskToDeleteMessage(ArrayList<File> files) {
        return getAskToActionMessage(files, R.string.ask_to_delete_string_para, R.string.ask_to_delete_int_para);
    }

    /**
     * Array counterpart of the list-based delete question, repeating the same zero, one and many
     * branches with the delete strings.
     */
    public static String getAskToDeleteMessage(File[] files) {
	    String toastString = "";
	    
        if (files.length == 0)
        {
            // do nothing
        }
        else if (files.length == 1)
        {
            File file = files[0];
            toastString = String.format(CommonApplication.getContext().getString(R.string.ask_to_delete_string_para), file.getName());
        }
        else
        {
            toastString = String.format(CommonApplication.getContext().getString(R.string.ask_to_delete_int_para), files.length);
        }

        return toastString;
    }

    public static String getAskToDownloadMessage(ArrayList<File> files) {
        return getAskToActionMessage(files, R.string.ask_to_download_string_para, R.string.ask_to_download_int_para);
    }

    public static String getAskToUploadMessage(ArrayList<File> files) {
	    return getAskToActionMessage(files, R.string.ask_to_upload_string_para, R.string.ask_to_upload_int_para);
	}
	
    /**
     * Names files that exist but cannot be read; missing files are skipped, not reported. Null or
     * empty input, or no unreadable file, gives null.
     */
    public static String getProtectedReadWarningMessage(File[] files) 
    {
        if(files == null || files.length == 0)
            return null;
        
        ArrayList<String> warningFiles = null;
        
        for(File file: files)
        {
            if (!file.exists())
            {
                continue;
            }
            else if (!file.canRead())
            {
                if (warningFiles == null)
                {
                    warningFiles = new ArrayList<String>();
                }

                warningFiles.add(FileUtils.getFileName(file));
            }
        }
        
        String resultString = warningFiles == null ? null : ArrayUtils.join(warningFiles, ";"); 
        
        if(resultString != null)
        {
           resultString = CommonApplication.getContext().getString(R.string.access_denied) + ":" + resultString;
        }
        
        return  resultString;
    }

    /**
     * Names only the files for which FileUtils.isProtected is true; if none match, the result is
     * null.
     */
    public static String getProtectedWarningMessage(ArrayList<File> files) 
    {
        if(files == null || files.size() == 0)
            return null;
        
        ArrayList<String> warningFiles = null;
        
        for(File file: files)
        {
            if(FileUtils.isProtected(file))
            {
               if(warningFiles == null)
                   warningFiles = new  ArrayList<String>();
               
                warningFiles.add(StringUtils.isNullOrEmptySet(FileUtils.getFileName(file), "/"));
            }
        }
        
        String resultString = warningFiles == null ? null : ArrayUtils.join(warningFiles, ";"); 
        
        if(resultString != null)
        {
           resultString = CommonApplication.getContext().getString(R.string.access_denied) + ":" + resultString;
        }
        
        return  resultString;
    }

    /**
     * Uses a different test from the list overload: a file is named when its parent directory is
     * not writable.
     */
    public static String getProtectedWarningMessage(File[] files)
    {
        if(files == null || files.length == 0)
            return null;
        
        ArrayList<String> warningFiles = null;
        
        for(File file: files)
        {
            if( file.getParentFile().canWrite() ==  false)
            {
               if(warningFiles == null)
                   warningFiles = new  ArrayList<String>();
               
               warningFiles.add(FileUtils.getFileName(file));
            }
        }
        
        String resultString = warningFiles == null ? null : ArrayUtils.join(warningFiles, ";"); 
        
        if(resultString != null)
        {
           resultString = CommonApplication.getContext().getString(R.string.access_denied) + ":" + resultString;
        }
        
        return  resultString;
    }

}
