/*
 * Describes one file or folder by its parent folder path plus its own name, and rebuilds the full
 * path or File from those two parts on each call. It also carries listing details (size, modified
 * date, encoding) and can form a tree: setChildren points each child's parent back at this item,
 * so walking down through children and up through parents stays consistent.
 */
package com.telvoria.webcommon;

import com.telvoria.file.FileUtils;
import com.telvoria.filemanager.IconPicker;
import com.telvoria.webbase.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FileWebItem {
	private String name = null;
	private String folderPath = null;
	private boolean isDirectory = false;
	private Date modifiedDate;
	private long filesize = 0;
	private String encodingName;
	private ArrayList<FileWebItem> children = null;
	private FileWebItem parent = null;

	private String newName = null;

	public FileWebItem() {
	}

	/**
	 * The single-argument form always treats the path as a directory.
	 */
	public FileWebItem(String path) {
		this(path, true);
	}

	/**
	 * The path is split once here; changing the name or folder through a setter changes what
	 * getPath later reports.
	 */
	public FileWebItem(String path, boolean isDirectory) {
		this.name = FileUtils.getFileName(path);
		this.folderPath = FileUtils.getFileParent(path);
		this.isDirectory = isDirectory;
	}

	public ArrayList<FileWebItem> getChildren() {
		return children;
	}

	/**
	 * Folders always get the folder icon; files pick one by lower-cased extension.
	 */
	public int getDrawableID() {
		int id = 0;
		if (!isDirectory) {
			String ext = FileUtils.getExtensionLower(name);
			id = IconPicker.getIcon(ext);
		} else {
			id = R.drawable.folder;
		}
		return id;
	}

	public String getEncodingName() {
		return encodingName;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public File getFolderPathFile() {
		return new File(folderPath);
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public String getName() {
		return name;
	}

	public String getNewName() {
		return newName;
	}

	public FileWebItem getParent() {
		return parent;
	}

	public String getPath() {
		return FileUtils.combineByFileName(folderPath, name);
	}

	public File getPathFile() {
		return FileUtils.combineFileByFileName(folderPath, name);
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	/**
	 * A null list is stored as is, and no parent links are touched.
	 */
	public void setChildren(ArrayList<FileWebItem> children) {
		this.children = children;
		if (children != null) {
			for (FileWebItem item : children) {
				item.setParent(this);
			}
		}
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public void setEncodingName(String encodingName) {
		this.encodingName = encodingName;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void setParent(FileWebItem parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return getPath();
	}

}
