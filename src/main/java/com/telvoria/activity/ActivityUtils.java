/*
 * Static helpers that build an explicit Intent to a target activity class, attach string, boolean,
 * int or string-list extras under keys the caller supplies, and start that activity from the given
 * context. startActivityResult pairs with endActivityResult. The picker is launched with
 * ACTION_GET_CONTENT and an optional "PARAMETER_FILEPATH_STRING" extra. It then hands its own
 * launch intent back as the result, optionally putting a chosen filename under that same key.
 * openFileFromOtherApp guesses a MIME type from the file extension and lets the user choose a
 * viewer.
 */
package com.telvoria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.baselib.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.net.FileMimeTypeUtils;

import java.io.File;
import java.util.ArrayList;

public class ActivityUtils {
	public static void startActivity(Class<?> classTemp, Context contextTemp){
		Intent intent = new Intent(contextTemp,classTemp);
		contextTemp.startActivity(intent);
	}
	
	public static void sendMessage(String title,String message,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		intentSendList.putExtra(title, message);
		contextTemp.startActivity(intentSendList);
	}
	
	public static void sendMessageWithBool(String title,String message,String title2,Boolean bOK,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		intentSendList.putExtra(title, message);
		intentSendList.putExtra(title2, bOK);
		contextTemp.startActivity(intentSendList);
	}
	
	/**
	 * The loop is bounded by messages.length, so titles must be at least as long. With 2 titles
	 * and 3 messages, i=2 throws ArrayIndexOutOfBoundsException before anything starts. A repeated
	 * title overwrites the earlier value.
	 */
	public static void sendMessages(String[] titles,String[] messages,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		for (Integer i = 0; i < messages.length; i++) {
			intentSendList.putExtra(titles[i], messages[i]);
		}
		contextTemp.startActivity(intentSendList);
	}
	
	public static void sendMessageWithType(String title,String message,String title2,int type,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		intentSendList.putExtra(title, message);
		intentSendList.putExtra(title2, type);
		contextTemp.startActivity(intentSendList);
	}

	public static void sendArrayListString(String tag, ArrayList<String> list,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		intentSendList.putStringArrayListExtra(tag, list);
		contextTemp.startActivity(intentSendList);
	}
	
	public static void sendArrayListString(String tag, ArrayList<String> list,String tag1, String titlePath,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		intentSendList.putStringArrayListExtra(tag, list);
		intentSendList.putExtra(tag1, titlePath);
		contextTemp.startActivity(intentSendList);
	}

	public static void sendArrayListString(String tag, ArrayList<String> list,String tag1, String titlePath,String tag2,boolean isDirectory,Class<?> classTemp,Context contextTemp){
		Intent intentSendList = new Intent(contextTemp,classTemp);
		intentSendList.putStringArrayListExtra(tag, list);
		intentSendList.putExtra(tag1, titlePath);
		intentSendList.putExtra(tag2, isDirectory);
		contextTemp.startActivity(intentSendList);
	}
	
	public static void startActivityResult(Class<?> classTemp,Activity activityTemp,int requestCode){
		Intent intent = new Intent(activityTemp,classTemp);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activityTemp.startActivityForResult(intent, requestCode);
	}
	
	public static void startActivityResult(Class<?> classTemp,Activity activityTemp,int requestCode,String filePath){
		Intent intent = new Intent(activityTemp,classTemp);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("PARAMETER_FILEPATH_STRING", filePath);
		activityTemp.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Without a filename, the launch intent goes back unchanged as the OK result.
	 */
	public static void endActivityResult(Activity activityTemp){
		endActivityResult(activityTemp,null);
	}
	
	/**
	 * The result intent is the activity's own launch intent, so every extra it was started with
	 * goes back to the caller. A null filename leaves any incoming "PARAMETER_FILEPATH_STRING" in
	 * place; a non-null one replaces it.
	 */
	public static void endActivityResult(Activity activityTemp,String filename){
		Intent intent = activityTemp.getIntent();
		activityTemp.setResult(Activity.RESULT_OK, intent);
		
		if (filename!=null) {
			intent.putExtra("PARAMETER_FILEPATH_STRING",filename);
		}
	    activityTemp.finish();
	}

	public static void openFileFromOtherApp(File file, Context context) {
		Intent directOpenIntent = new Intent();
		directOpenIntent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String mimeType = FileMimeTypeUtils.getMimeTypeFromExtension(extension);
		mimeType = mimeType == null || mimeType.isEmpty() ? "*/*" : mimeType;
		directOpenIntent.setDataAndType(uri, mimeType);
		Intent intent = Intent.createChooser(directOpenIntent, CommonApplication.getContext().getString(R.string.open_as));
		context.startActivity(intent);
	}
	
}
