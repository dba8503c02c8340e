/*
 * Kinds of text edit: none, creating a file, or modifying one.
 */
package com.telvoria.filemanager;

public enum EditFileType {
	EditFileNone ,CreateFile,ModifyFile
}
