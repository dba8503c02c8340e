/*
 * Builds and sends implicit broadcasts that tell the local or web file manager to refresh. Every
 * message carries one boolean extra, mostly PARAMETER_IS_REFRESH set to true, and optionally one
 * string extra. That string is either PARAMETER_FILEPATH_STRING or PARAMETER_SELECTPATH_STRING.
 * Only the action string decides which receiver gets the message.
 */
package com.telvoria.filemanager;

import android.content.Context;
import android.content.Intent;

public class FileReceiverAction
{
	/**
	 * Action strings that receivers must register for; they are matched exactly.
	 */
	public static final String FILE_RECEIVE_ACTION_NAME = "com.telvoria.filemanager.FileManagerBase.action.start";
	public static final String FILE_WEB_RECEIVE_ACTION_NAME = "com.telvoria.webfile.WebFileManagerActivity.action.start";
	public static final String FILE_WEB_EDIT_RECEIVE_ACTION_NAME = "com.telvoria.webfile.WebEditTextActivity.action.start";

	/**
	 * Reaches every receiver registered for the action. sendBroadcast is asynchronous, so the
	 * caller may finish right after sending.
	 */
	public static void send(final Context context, final String action, final String key, final boolean value)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
        broadcastIntent.putExtra(key, value);
        context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Same as the boolean-only form plus one string extra; a null parameterValue is stored as a
	 * null string extra.
	 */
	public static void send(final Context context, final String action, final String key, final boolean value, final String parameterKey, final String parameterValue)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
        broadcastIntent.putExtra(key, value);
        broadcastIntent.putExtra(parameterKey, parameterValue);
        context.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Differs from sendRefreshToFileManager(context, parameter) only in the string key:
	 * PARAMETER_SELECTPATH_STRING instead of PARAMETER_FILEPATH_STRING.
	 */
	public static void sendRefreshScorollToFileManager(final Context context, final String parameter)
	{
		send(context, FILE_RECEIVE_ACTION_NAME, "PARAMETER_IS_REFRESH", true, "PARAMETER_SELECTPATH_STRING", parameter);
	}
	
	public static void sendRefreshScorollToWebFileManager(final Context context, final String parameter)
	{
		send(context, FILE_WEB_RECEIVE_ACTION_NAME, "PARAMETER_IS_REFRESH", true, "PARAMETER_SELECTPATH_STRING", parameter);
	}
	
	public static void sendRefreshToFileManager(final Context context)
	{
		send(context, FILE_RECEIVE_ACTION_NAME, "PARAMETER_IS_REFRESH", true);
	}

	public static void sendRefreshToFileManager(final Context context, final String parameter)
	{
		send(context, FILE_RECEIVE_ACTION_NAME, "PARAMETER_IS_REFRESH", true, "PARAMETER_FILEPATH_STRING", parameter);
	}

	public static void sendRefreshToWebFileManager(final Context context)
	{
		send(context, FILE_WEB_RECEIVE_ACTION_NAME, "PARAMETER_IS_REFRESH", true);
	}

	public static void sendRefreshToWebFileManager(final Context context, final String parameter)
	{
		send(context, FILE_WEB_RECEIVE_ACTION_NAME, "PARAMETER_IS_REFRESH", true, "PARAMETER_FILEPATH_STRING", parameter);
	}

	/**
	 * value is a boxed Boolean that is unboxed when passed on, so null throws
	 * NullPointerException.
	 */
	public static void sendToFileManager(final Context context, final String key, final Boolean value)
	{
		send(context, FILE_RECEIVE_ACTION_NAME, key, value);
	}
	
	public static void sendToFileManager(final Context context, final String key, final Boolean value, final String parameterKey, final String parameterValue)
	{
		send(context, FILE_RECEIVE_ACTION_NAME, key, value, parameterKey, parameterValue);
	}

	public static void sendToWebFileManager(final Context context, final String key, final boolean value)
	{
		send(context, FILE_WEB_RECEIVE_ACTION_NAME, key, value);
	}
	
	public static void sendToWebFileManager(final Context context, final String key, final boolean value, final String parameterKey, final String parameterValue)
	{
		send(context, FILE_WEB_RECEIVE_ACTION_NAME, key, value, parameterKey, parameterValue);
	}

}
