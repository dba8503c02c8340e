/*
 * Collects files and folders under a starting directory, either one level deep or across the whole
 * tree. It filters them by protection, hidden state, an extension map and a case-insensitive name
 * substring, then sorts the result. The constructors fix most options; protection, sort order and
 * cancellation have setters. Each public listing method builds a fresh list through filter, using
 * a recursive helper for whole-tree listings, then calls sortFile or sortFilePath, whose
 * comparators read order_by and isAscending. Results come back either as File objects or as path
 * strings.
 */
package com.telvoria.file;

import com.telvoria.filemanager.SupportFileFormat;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class FileListObject
{	
	/**
	 * When false, directories are left out of the results, but the recursive listings still
	 * descend into them.
	 */
	private Boolean isListFolder = true;

	/**
	 * When non-null, a plain file passes only if SupportFileFormat.isSupportFormat accepts its
	 * name against this map; null turns the extension check off.
	 */
	private HashMap<String, String> extensionsHashMap = null;
	private String searchName = null;
	private Boolean isShowProtected = true;
	/**
	 * 1 sorts by last modified, 2 by size, 3 by extension then name, and any other non-negative
	 * value by name; a negative value keeps the order listFiles returned.
	 */
	private int order_by = 0;
	private Boolean isShowHiddenFiles = false;
	private Boolean isAscending = true;
	/**
	 * The recursive helpers and listAllToArrayList read this, so a listing can stop early; the
	 * partial list is still returned.
	 */
	private Boolean isCanceled = false;
	
	/**
	 * The protected and hidden checks apply to every entry. Directories that pass them always
	 * pass, so the recursion can enter them; plain files must also match the extension map and
	 * contain searchName. Example: with searchName "Rep", "monthly_report.pdf" passes because both
	 * sides are lowercased before indexOf.
	 */
	FileFilter filter = new FileFilter() { 
		public boolean accept(File pathname) {
		
			if (!isShowProtected)
			{
				if (FileUtils.isProtected(pathname)) return false;
			}
			
			if (!isShowHiddenFiles)
			{
				if (pathname.isHidden()) return false;
			}
			
			if (!pathname.isDirectory()) {				
				if ((extensionsHashMap != null) && !SupportFileFormat
						.isSupportFormat(pathname.getName(),extensionsHashMap)) return false;

				if (searchName != null)
				{
					if (pathname.getName().toLowerCase(Locale.US).indexOf(searchName.toLowerCase(Locale.US)) != -1)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				
				return true;
			}
			
			return true; 
		}
	};
	
	 /**
	  * Same rules as filter but given the parent and name; the listing methods here do not use it.
	  */
	 FilenameFilter filenamefilter = new FilenameFilter() {
		public boolean accept(File parent, String file) {
			
			File pathname = new File(parent, file);
			if (!isShowProtected)
			{
				if (FileUtils.isProtected(pathname)) return false;
			}
			
			if (!isShowHiddenFiles)
			{
				if (pathname.isHidden()) return false;
			}		
			
			if (!pathname.isDirectory()) {				
				if ((extensionsHashMap != null) && 
						!SupportFileFormat.isSupportFormat(file,extensionsHashMap)
						) return false;
			
				if (searchName != null)
				{
					if (file.toLowerCase(Locale.US).indexOf(searchName.toLowerCase(Locale.US)) != -1)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				
				return true;
			}
				
			return true; 
		}
	};
	
	private File currentFile;
	
	public FileListObject(File pathname, Boolean isListFolder, HashMap<String, String> extensionsHashMap) {
		
		this(pathname, isListFolder, extensionsHashMap, null);
	}
	
	public FileListObject(File pathname, Boolean isListFolder, HashMap<String, String> extensionsHashMap, String searchName) {
		
		this(pathname, isListFolder, extensionsHashMap, searchName, true, false, false);		
	}
	
	public FileListObject(File pathname) {
		
		this(pathname, true,  null, null);
	}
	
	/**
	 * The other constructors delegate here with ascending order and with hidden and protected
	 * entries excluded. An empty searchName becomes null, which means no name check is made.
	 */
	public FileListObject(File pathname, boolean isListFolder, HashMap<String, String> extensionsHashMap, String searchName, boolean isAscending, boolean isShowHiddenFiles, boolean isShowProtected) {
		
		currentFile = pathname;
		this.isListFolder = isListFolder;
		this.extensionsHashMap = extensionsHashMap;

		if (searchName != null)
		{
			if (searchName.equals(""))
			{
				this.searchName = null;
			}
			else
			{
				this.searchName = searchName;
			}
		}

		this.isShowHiddenFiles = isShowHiddenFiles;
		this.isShowProtected = isShowProtected;
		this.isAscending = isAscending;
	}

	/**
	 * Depth-first walk. Each file is added. Each directory is added when isListFolder is set and
	 * its name contains searchName, or when there is no search. Every directory is recursed into
	 * whether or not it was added, so matching files inside a non-matching folder still appear.
	 * Cancellation is checked once per directory, before its entries.
	 */
	private void addFilesPathToList(File pathName, ArrayList<String> pathsList) {
		
		File[] files = pathName.listFiles(filter);
		
		if (files == null) return;
		
		if (isCanceled) return;
		
		for (Integer i = 0; i < files.length; i++ ) {
			
			if (!files[i].isDirectory()) {
				pathsList.add(files[i].getPath());
			} else {					
				if (isListFolder) {
					if (searchName == null) { 
						pathsList.add(files[i].getPath());
					} else {								
						if (files[i].getName().toLowerCase(Locale.US)
								.indexOf(searchName.toLowerCase(Locale.US)) != -1) {
							pathsList.add(files[i].getPath());
						}				
					}		
				}				
				addFilesPathToList(files[i], pathsList);
			}			
		}	
	}

	/**
	 * Same walk as addFilesPathToList, but it collects File objects and checks cancellation and
	 * thread interruption before every entry, so an interrupted caller gets a partial list
	 * promptly.
	 */
	private void addFilesToList(File pathName, ArrayList<File> pathsList) {
		
		File[] files = pathName.listFiles(filter);
		
		if (files == null) return;
		
		for (Integer i = 0; i < files.length; i++ ) {
			
			if (isCanceled) return;
			
			if (Thread.currentThread().isInterrupted()) return;
			
			if (!files[i].isDirectory()) {
				
				pathsList.add(files[i]);
			} else {					
				if (isListFolder) {
					if (searchName == null) { 
						pathsList.add(files[i]);
					} else {
						if (files[i].getName().toLowerCase(Locale.US)
								.indexOf(searchName.toLowerCase(Locale.US)) != -1) {
							pathsList.add(files[i]);
						}
					}						
				}				
				addFilesToList(files[i], pathsList);
			}			
		}	
	}
	
	private File[] listCurrentFiles() {
		return currentFile.listFiles(filter);
	}
	
	/**
	 * Sorts in place. Descending order swaps the two operands before comparing: sizes 10 and 20
	 * are compared as 20 against 10, so the larger comes first.
	 */
	private void sortFile(final ArrayList<File> pathsList) {
		
		if  (order_by < 0)
			return;
		
		switch (order_by)
		{
		case 1: //last modified
			Collections.sort(pathsList, new Comparator<File>() {
				public int compare(File f1, File f2) {
					
					if (!isAscending) {
						File fs = f1;
						f1 = f2;
						f2 = fs;
					}
					
					// An explicit three-way comparison of the long timestamps, returning -1, 0 or
					// 1 without subtracting them.
					if (f1.lastModified() == f2.lastModified()) {
						return 0;
					} else {
						if ( f1.lastModified() > f2.lastModified() ) {
							return 1;
						} else {
							return -1;
						}
					}
				}
			});
			break;
		case 2: //file size
			Collections.sort(pathsList, new Comparator<File>() {
				public int compare(File f1, File f2) {
					
					if (!isAscending) {
						File fs = f1;
						f1 = f2;
						f2 = fs;
					}
					
					if (f1.length() == f2.length()) {
						return 0;
					} else {
						if ( f1.length() > f2.length() ) {
							return 1;
						} else {
							return -1;
						}
					}
				}
			});
			break;
		case 3: //file type
			Collections.sort(pathsList, new Comparator<File>() {
				public int compare(File f1, File f2) {
					
					if (!isAscending) {
						File fs = f1;
						f1 = f2;
						f2 = fs;
					}
					
					// Extension is compared first, so b.txt sorts after a.pdf; equal extensions
					// fall back to the lowercased names.
					String extension1 = FileUtils.getExtensionLower(f1);
					String extension2 = FileUtils.getExtensionLower(f2);					
					
					if (!extension1.equals(extension2)) {						
						return (extension1.compareTo(extension2));
					} else {										
						return (f1.getName().toLowerCase(Locale.getDefault())
								.compareTo(f2.getName().toLowerCase(Locale.getDefault())));
					}
				}
			});
			break;
		default:
			//file name
			Collections.sort(pathsList, new Comparator<File>() {
				public int compare(File f1, File f2) {
					
					if (!isAscending) {
						File fs = f1;
						f1 = f2;
						f2 = fs;
					}
					
					return (f1.getName().toLowerCase(Locale.getDefault())
							.compareTo(f2.getName().toLowerCase(Locale.getDefault())));	
				}
			});
			break;
		}
	}
	
	/**
	 * Path counterpart of sortFile with the same cases. Each comparison builds File objects or
	 * extracts names from the strings, so dates and sizes are read from disk on every comparison.
	 */
	private void sortFilePath(final ArrayList<String> pathsList) {
		
		if  (order_by < 0)
			return;
		
		switch (order_by)
		{
		case 1: //last modified
			Collections.sort(pathsList, new Comparator<String>() {
				public int compare(String path1, String path2) {
					
					File f1;
					File f2;
					
					if (!isAscending) {
						f1 = new File(path2);
						f2 = new File(path1);						
					}  else {
						f1 = new File(path1);
						f2 = new File(path2);						
					}
					
					if (f1.lastModified() == f2.lastModified()) {
						return 0;
					} else {
						if ( f1.lastModified() > f2.lastModified() ) {
							return 1;
						} else {
							return -1;
						}
					}
				}
			});
			break;
		case 2: //file size
			Collections.sort(pathsList, new Comparator<String>() {
				public int compare(String path1, String path2) {
					
					File f1;
					File f2;
					
					if (!isAscending) {
						f1 = new File(path2);
						f2 = new File(path1);						
					}  else {
						f1 = new File(path1);
						f2 = new File(path2);						
					}
					
					if (f1.length() == f2.length()) {
						return 0;
					} else {
						if ( f1.length() > f2.length() ) {
							return 1;
						} else {
							return -1;
						}
					}
				}
			});
			break;
		case 3: //file type
			Collections.sort(pathsList, new Comparator<String>() {
				public int compare(String path1, String path2) {
					
					if (!isAscending) {
						String fs = path1;
						path1 = path2;
						path2 = fs;
					}
					
					String extension1 = FileUtils.getExtensionLower(path1);
					String extension2 = FileUtils.getExtensionLower(path2);					
					
					if (!extension1.equals(extension2)) {						
						return (extension1.compareTo(extension2));
					} else {										
						return (FileUtils.getFileName(path1).
								toLowerCase(Locale.getDefault()).
								compareTo(FileUtils.getFileName(path2).toLowerCase(Locale.getDefault())));
					}
				}
			});
			break;
		default:
			//file name
			Collections.sort(pathsList, new Comparator<String>() {
				public int compare(String path1, String path2) {
					
					if (!isAscending) {
						String fs = path1;
						path1 = path2;
						path2 = fs;						
					}
					
					// Lowercases with Locale.US, whereas the name sort in sortFile uses the
					// default locale.
					return (FileUtils.getFileName(path1).toLowerCase(Locale.US).
							compareTo(FileUtils.getFileName(path2).toLowerCase(Locale.US)));
				}
			});
			break;
		}
	}
	
	public String[] listAllPathToArray() {
		
		ArrayList<String> pathsList = listAllPathToArrayList();

		sortFilePath(pathsList);

		return pathsList.toArray(new String[pathsList.size()]);	
	}
	
	public ArrayList<String> listAllPathToArrayList() {
		
		ArrayList<String> pathsList = new ArrayList<String>();
		
		addFilesPathToList(currentFile, pathsList);
	
		sortFilePath(pathsList);
		
		return pathsList;
	}

	public File[] listAllToArray() {
		
		ArrayList<File> pathsList = listAllToArrayList();

		sortFile(pathsList);

		return pathsList.toArray(new File[pathsList.size()]);	
	}
	
	public ArrayList<File> listAllToArrayList() {
		
		ArrayList<File> pathsList = new ArrayList<File>();
		
		addFilesToList(currentFile, pathsList);
	
		// A cancelled listing is returned unsorted.
		if (!isCanceled) sortFile(pathsList);
		
		return pathsList;
	}
	
	/**
	 * Lists one level only: the same filter applies, then directories are dropped unless
	 * isListFolder is set. Directory names are not matched against searchName here. An empty list
	 * comes back when listFiles returns null, as it does for a path that is not a readable
	 * directory.
	 */
	public ArrayList<File> listCurrentFilesToArrayList() {
		
		ArrayList<File> pathsList = new ArrayList<File>();
		
		File[] files = listCurrentFiles();
		
		if (files == null) return pathsList;
		
		for (File file: files) {
			if (isListFolder || !file.isDirectory()) {
				pathsList.add(file);
			}
		}
		
		sortFile(pathsList);
		
		return pathsList;		
		
	}

	public ArrayList<String> listCurrentPathToArrayList() {
		
		ArrayList<String> pathsList = new ArrayList<String>();
		
		File[] files = listCurrentFiles();
		
		if (files == null) return pathsList;
		
		for (File file: files) {
			if (isListFolder || !file.isDirectory()) {
				pathsList.add(file.getPath());
			}
		}
		
		sortFilePath(pathsList);
		
		return pathsList;		
		
	}
	
	/**
	 * Setting this to true makes any later recursive listing stop early; only another call resets
	 * it.
	 */
	public void setIsCanceled(Boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public void setIsShowProtected(Boolean isShowProtected) {
		this.isShowProtected = isShowProtected;
	}

	public void setOrderBy(int orderBy) {
		this.order_by = orderBy;
	}
	
}
