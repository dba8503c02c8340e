package com.telvoria.file;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.telvoria.interfaces.LoadTextFileCallBack;
import com.telvoria.librarys.DetectCharsetUtil;
import com.telvoria.utils.EncodingUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads a text file in the background and hands the text to the callback on the UI thread. A null
 * or "Automatic" encoding, or one this runtime lacks, is detected from the file's bytes.
 */
public class LoadTextFile extends AsyncTask<File, Void, String> {

	private final Context context;
	private final LoadTextFileCallBack callBack;
	private final String encodingName;

	public LoadTextFile(Context context, LoadTextFileCallBack callBack, String encodingName) {
		this.context = context;
		this.callBack = callBack;
		this.encodingName = encodingName;
	}

	@Override
	protected String doInBackground(File... params) {
		try {
			byte[] bytes = Files.readAllBytes(params[0].toPath());
			if (isSupported(encodingName)) {
				return new String(bytes, encodingName);
			}
			return new DetectCharsetUtil().detectBytes(bytes);
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	protected void onPostExecute(String text) {
		// A screen closed while the file was read gets nothing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		callBack.loadTextFinished(text);
	}

	private static boolean isSupported(String name) {
		if (name == null || name.equalsIgnoreCase(EncodingUtils.automaticValue)) {
			return false;
		}
		try {
			return Charset.isSupported(name);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
