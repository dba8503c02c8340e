package com.telvoria.sdcardutil;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.telvoria.application.CommonApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage: the primary (internal) card and the removable cards the system lists.
 */
public class SDCardUtils {

	/**
	 * True when the primary external storage is mounted and can be used.
	 */
	public static boolean checkInternalSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Paths of the mounted removable volumes in the system's storage list; empty when there is
	 * none.
	 */
	public static List<String> getExternalSDCards() {
		List<String> result = new ArrayList<String>();
		StorageManager storageManager = (StorageManager) CommonApplication.getContext()
				.getSystemService(Context.STORAGE_SERVICE);
		if (storageManager == null) {
			return result;
		}
		for (StorageVolume volume : storageManager.getStorageVolumes()) {
			if (!volume.isRemovable() || !Environment.MEDIA_MOUNTED.equals(volume.getState())) {
				continue;
			}
			File directory = volume.getDirectory();
			if (directory != null) {
				result.add(directory.getPath());
			}
		}
		return result;
	}

	/**
	 * The first removable card, or null when there is none.
	 */
	public static String getExternalSDCardsString() {
		List<String> cards = getExternalSDCards();
		if (cards.size() > 0) {
			return cards.get(0);
		}
		return null;
	}
}
