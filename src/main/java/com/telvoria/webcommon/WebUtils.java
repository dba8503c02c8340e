/*
 * Works with saved server connection profiles, each a map of string fields, all stored together as
 * one JSON string in a private preference. The static String fields are the map keys, and each
 * getter turns a missing value into an empty string. The password field is converted in place by
 * the encrypt and decrypt helpers, and lookup by display name decrypts it. The rest builds
 * confirmation messages, picks non-clashing file names and totals files and sizes across
 * FileWebItem trees.
 */
package com.telvoria.webcommon;

import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.preferences.AppPrivatePreferences;
import com.telvoria.security.SecurityAES;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.utils.JSONUtils;
import com.telvoria.webbase.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WebUtils {
	/**
	 * Preference key under which the whole profile list is saved as one JSON string.
	 */
	public static final String WebListPreference = "WebListPreference";
	/**
	 * Profile map keys; each gets its text in the static block below.
	 */
	public static String webType;
	public static String displayName;
	public static String userName;
	public static String password;
	public static String port;
	public static String host;
	public static String type;
	public static String transferMode;
	public static String timeZoneDiff;
	public static String encodingName;
	public static String filePath;
	public static String stateString;
	public static String actionResult;
	public static String actionType;
	static {
		// 上传／下载对应的ＦＴＰ ＨＴＴＰ WebDav
		webType = "WebType";
		// 用户显示的名字
		displayName = "DisplayName";
		// 用户名
		userName = "UserName";
		// 密码
		password = "Password";
		// 端口号
		port = "Port";
		// 连接服务器主机名或者ＩＰ
		host = "Host";
		// ＡＣＴＩＣＶＥ／ＰＡＳＡＶ
		type = "Type";
		// 传输模式 ＡＳＣＩＩ / 二进制
		transferMode = "TransferMode";
		// 时间补偿
		timeZoneDiff = "TimeZoneDiff";
		// 文件名编码方式
		encodingName = "EncodingName";
		// 初始目录
		filePath = "FilePath";
		// 执行返回状态
		stateString = "StateString";
		// 执行结果
		actionResult = "Result";
		// 操作方式：停止／正常
		actionType = "ActionType";
	}

	/**
	 * Replaces the password field in the given map with its decrypted form. A missing or empty
	 * value is left alone, and any failure sets the field to an empty string rather than keeping
	 * the encrypted text.
	 */
	public static void decryptPassword(Map<String, String> userinfo) {
		try {
			String encryptPassword = userinfo.get(password);
			if (!StringUtils.isNullOrEmpty(encryptPassword)) {
				String oldpass = SecurityAES.decrypt(encryptPassword);
				userinfo.put(password, oldpass);
			}
		} catch (Exception ex) {
			userinfo.put(password, "");
		}
	}

	/**
	 * Same rules as decryptPassword in the other direction: empty values stay, and a failure
	 * leaves an empty password.
	 */
	public static void encryptPassword(Map<String, String> userinfo) {
		try {
			String oldPass = userinfo.get(password);
			if (!StringUtils.isNullOrEmpty(oldPass)) {
				String encryptPassword = SecurityAES.encrypt(oldPass);
				userinfo.put(password, encryptPassword);
			}
		} catch (Exception ex) {
			userinfo.put(password, "");
		}
	}

	public static String formatHost(String hostname) {
		String host = hostname.toLowerCase(Locale.getDefault());
		if (host.indexOf("http://") == 0) {
			host = host.substring("http://".length());
		}
		if (host.indexOf("https://") == 0) {
			host = host.substring("https://".length());
		}
		host = StringUtils.trim(host, '/');
		return host;
	}

	public static String getActionResult(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(actionResult));
	}

	public static String getActionType(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(actionType));
	}

	/**
	 * An empty list gives an empty string; one item formats singleId with that item's name; more
	 * items format pluralId with the count, so three files pass 3.
	 */
	public static String getAskToActionMessage(ArrayList<FileWebItem> files,
			int singleId, int pluralId) {
		if (files.size() == 0) {
			return "";
		} else if (files.size() == 1) {
			FileWebItem item = files.get(0);
			return String.format(CommonApplication.getContext().getString(
					singleId), item.getName());
		} else {
			return String.format(CommonApplication.getContext().getString(
					pluralId), files.size());
		}
	}

	public static String getAskToDeleteMessage(ArrayList<FileWebItem> files) {
		return getAskToActionMessage(files, R.string.ask_to_delete_string_para,
				R.string.ask_to_delete_int_para);
	}

	public static String getAskToDeleteServerMessage(List<String> names,
			int singleId, int pluralId) {
		if (names.size() == 0) {
			return "";
		} else if (names.size() == 1) {
			return String.format(CommonApplication.getContext().getString(
					singleId), names.get(0));
		} else {
			return String.format(CommonApplication.getContext().getString(
					pluralId), names.size());
		}
	}

	public static String getAskToDownloadMessage(ArrayList<FileWebItem> files) {
		return getAskToActionMessage(files,
				R.string.ask_to_download_string_para,
				R.string.ask_to_download_int_para);
	}

	public static TimeZone getDefaultTimeZone() {
		return TimeZone.getTimeZone("GMT");
	}

	public static String getDisplayName(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(displayName));
	}

	/**
	 * A missing or empty stored encoding falls back to EncodingUtils.defaultEncodingName.
	 */
	public static String getEncodingName(Map<String, String> userInfo) {
		String encodingname = StringUtils.isNullSetEmpty(userInfo
				.get(encodingName));
		return ((encodingname.length() != 0) ? encodingname
				: EncodingUtils.defaultEncodingName);
	}

	public static String getFilePath(Map<String, String> userinfo) {
		return StringUtils.isNullSetEmpty(userinfo.get(filePath));
	}

	public static String getHost(Map<String, String> userinfo) {
		return StringUtils.isNullSetEmpty(userinfo.get(host));
	}

	/**
	 * Starts with suffix count 2 and asks FileUtils.getNewFileName for the next count until no
	 * listed name matches, ignoring case. Trace: if the names for counts 2 and 3 exist, the loop
	 * moves from 2 to 3, then to 4, finds no clash and returns the name for 4. currentfileName
	 * itself is never checked.
	 */
	public static String getNewFileName(ArrayList<FileWebItem> files,
			String currentfileName) {
		int count = 2;
		String name = FileUtils.getNewFileName(currentfileName, count);
		boolean isSameName = true;
		while (isSameName) {
			isSameName = false;
			count++;
			for (FileWebItem file : files) {
				if (file.getName().equalsIgnoreCase(name)) {
					name = FileUtils.getNewFileName(currentfileName, count);
					isSameName = true;
					break;
				}
			}
		}
		return name;
	}

	public static String getPassword(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(password));
	}

	public static String getPort(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(port));
	}

	/**
	 * Eleven profile field keys; the three status keys stateString, actionResult and actionType
	 * are left out.
	 */
	public static String[] getPropertys() {
		return new String[] { webType, displayName, host, userName, password,
				port, type, transferMode, timeZoneDiff, encodingName, filePath };
	}

	/**
	 * Returns the first item whose name matches ignoring case, or null when none does or files is
	 * null.
	 */
	public static FileWebItem getSameNameFileWebitem(
			ArrayList<FileWebItem> files, String fileName) {
		if (files != null) {
			for (FileWebItem item : files) {
				if (item.getName().equalsIgnoreCase(fileName)) {
					return item;
				}
			}
		}
		return null;
	}

	public static String getStateString(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(stateString));
	}

	/**
	 * Counts files only, recursing into folders; folders add nothing themselves, and a folder with
	 * null children counts as empty.
	 */
	public static long getTotalNumber(List<FileWebItem> items) {
		long number = 0;
		for (FileWebItem item : items) {
			if (item.isDirectory()) {
				if (item.getChildren() != null) {
					number += getTotalNumber(item.getChildren());
				}
			} else {
				number++;
			}
		}
		return number;
	}

	/**
	 * Same walk as getTotalNumber, summing file sizes; a folder's own size is ignored and only its
	 * children's sizes count.
	 */
	public static long getTotalSize(List<FileWebItem> items) {
		long size = 0;
		for (FileWebItem item : items) {
			if (item.isDirectory()) {
				if (item.getChildren() != null) {
					size += getTotalSize(item.getChildren());
				}
			} else {
				size += item.getFilesize();
			}
		}
		return size;
	}

	public static String getUserName(Map<String, String> userInfo) {
		return StringUtils.isNullSetEmpty(userInfo.get(userName));
	}

	public static Map<String, String> getWebInfoByName(String name) {
		return getWebInfoByName(getWebListObject(), name);
	}

	/**
	 * Matches the display name exactly and case-sensitively, and returns the first hit, or null.
	 * The match's password is decrypted in place, so the map inside the passed list then holds the
	 * plain value.
	 */
	public static Map<String, String> getWebInfoByName(
			List<Map<String, String>> list, String name) {
		for (Map<String, String> item : list) {
			if (item.get(displayName) != null) {
				if (item.get(displayName).equals(name)) {
					decryptPassword(item);
					return item;
				}
			}
		}
		return null;
	}

	public static List<Map<String, String>> getWebListObject() {
		String jsonString = getWebListString();
		List<Map<String, String>> list = JSONUtils.stringToList(jsonString);
		return list;
	}

	public static String getWebListString() {
		return StringUtils.isNullSetEmpty(AppPrivatePreferences.getKey(
				WebListPreference, ""));
	}

	/**
	 * True when the stored or default encoding equals EncodingUtils.automaticValue, ignoring case.
	 */
	public static boolean isEncodingNameAuto(Map<String, String> userinfo) {
		String encodingName = getEncodingName(userinfo);
		return encodingName.equalsIgnoreCase(EncodingUtils.automaticValue);
	}

	/**
	 * For each name, removes only the first profile whose display name matches. It then saves the
	 * modified list once, replacing the stored preference.
	 */
	public static void removeWebList(List<Map<String, String>> webListObject,
			List<String> itemNames) {
		for (String itemName : itemNames) {
			for (int i = 0; i < webListObject.size(); i++) {
				Map<String, String> item = webListObject.get(i);
				if (itemName.equals(getDisplayName(item))) {
					webListObject.remove(i);
					break;
				}
			}
		}
		saveWebList(webListObject);
	}

	/**
	 * A null JSON result is saved as an empty string; the method always returns true.
	 */
	public static boolean saveList(List<Map<String, String>> list, String key) {
		String jsonString = JSONUtils.listToString(list);
		jsonString = StringUtils.isNullSetEmpty(jsonString);
		AppPrivatePreferences.save(key, jsonString);
		return true;
	}

	public static boolean saveWebList(List<Map<String, String>> list) {
		return saveList(list, WebListPreference);
	}

}
