package com.telvoria.musicplayer;

import com.telvoria.file.FileListObject;
import com.telvoria.filemanager.SupportFileFormat;

import java.io.File;
import java.util.ArrayList;

/**
 * Gathers the music files (SupportFileFormat.musicExtensions()) of one folder, sorted by name.
 * prepare() reads the folder and is run off the UI thread by PrepareMusicRetrieverTask.
 */
public class MusicRetriever {
	private File folder;
	private ArrayList<String> items = new ArrayList<String>();

	public MusicRetriever(File folder) {
		this.folder = folder;
	}

	public void prepare() {
		items = new FileListObject(folder, false,
				SupportFileFormat.musicExtensions(), null).listCurrentPathToArrayList();
	}

	public ArrayList<String> getItems() {
		return items;
	}
}
