/*
 * Holds one pending copy or cut request: the target host, the kind of operation and the items it
 * applies to. The constructor sets all three, setters can replace them, and the item array is kept
 * as passed.
 */
package com.telvoria.webcommon;

public class FileOperation {
	// 目标主机
	private String host = null;
	// 操作类型
	private FileOperationType type = FileOperationType.FileTypeNone;
	// 操作命令对象
	private FileWebItem[] filesList = null;

	public static enum FileOperationType {
		FileTypeNone, FileTypeCopy, FileTypeCut;
	}

	public FileOperation(String host, FileOperationType type, FileWebItem[] filesList) {
		this.host = host;
		this.type = type;
		this.filesList = filesList;
	}

	public FileWebItem[] getFilesList() {
		return filesList;
	}

	public String getHost() {
		return host;
	}

	public FileOperationType getType() {
		return type;
	}

	public void setFilesList(FileWebItem[] filesList) {
		this.filesList = filesList;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setType(FileOperationType type) {
		this.type = type;
	}
}
