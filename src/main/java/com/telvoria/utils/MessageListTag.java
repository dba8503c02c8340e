/*
 * Holds the message codes used with Handlers, helpers that post those messages with Bundle data,
 * an exit confirmation dialog and short or long toasts built on the application context.
 */
package com.telvoria.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baselib.R;
import com.telvoria.application.CommonApplication;

public class MessageListTag {

	// 刷新列表
	public static final int MESSAGE_REFRESH_LIST = 101;

	// 操作成功
	public static final int MESSAGE_Opertion_SUCCESS = 1009;

	// 操作失败
	public static final int MESSAGE_Opertion_Fail = 1010;

	// 文件的属性
	public final static int MESSAGE_FILE_PROPERTY = 1011;

	public static final int MESSAGE_FILEEXISTS_TAG = 2001;

	public static final int MESSAGE_EDIT_TEXT_FILE_TAG = 2002;

	public static final int MESSAGE_EDIT_TEXT_CLEAR_SELECTEDITEM_TAG = 2003;

	public static final int MESSAGE_INPUT_PASSWORD = 2004;

	/**
	 * Sends MESSAGE_INPUT_PASSWORD with the path under "filename", and the receiving handler must
	 * read that same key.
	 */
	public static void handlerInputPasswordMessage(final Handler handler,
			String filePath) {
		Message message = handler.obtainMessage(MESSAGE_INPUT_PASSWORD);
		Bundle messageBundle = new Bundle();
		messageBundle.putString("filename", filePath);
		message.setData(messageBundle);
		handler.sendMessage(message);
	}

	/**
	 * Carries two keys, "isUpload" and "filename", for the handler that deals with a name that
	 * already exists.
	 */
	public static void handlerSendFileExistsSameMessage(final Handler handler,
			boolean isUploading, String filePath) {
		Message message = handler.obtainMessage(MESSAGE_FILEEXISTS_TAG);
		Bundle messageBundle = new Bundle();
		messageBundle.putBoolean("isUpload", isUploading);
		messageBundle.putString("filename", filePath);
		message.setData(messageBundle);
		handler.sendMessage(message);
	}

	/**
	 * Sends a bare MESSAGE_REFRESH_LIST with no data.
	 */
	public static void handlerSendRefreshMessage(final Handler handler) {
		Message message = handler.obtainMessage(MESSAGE_REFRESH_LIST);
		handler.sendMessage(message);
	}

	/**
	 * The message is filled in with the application's title.
	 */
	public static void exitConfirm(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.exit)
				.setMessage(
						CommonApplication
								.getContext()
								.getString(R.string.exit_confirm,
										CommonApplication.title()));

		// Kills the package's background processes and then its own process. killProcess must come
		// last because nothing after it runs.
		DialogInterface.OnClickListener listenser = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String packageName = CommonApplication.getContext()
						.getPackageName();
				ActivityManager activityManager = (ActivityManager) CommonApplication
						.getContext().getSystemService(
								Context.ACTIVITY_SERVICE);
				activityManager.killBackgroundProcesses(packageName);

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};

		builder.setPositiveButton(R.string.ok, listenser)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Uses the application context, so these toasts can be shown without an activity.
	 */
	public static void showShortToast(int resId) {
		Toast.makeText(CommonApplication.getContext(), resId,
				Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(CharSequence text) {
		Toast.makeText(CommonApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(int resId) {
		Toast.makeText(CommonApplication.getContext(), resId,
				Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(CharSequence text) {
		Toast.makeText(CommonApplication.getContext(), text, Toast.LENGTH_LONG).show();
	}

}
