/*
 * Keeps the user's chosen character encoding for each file and lists the encodings it offers. The
 * choices are stored in one private preference as a JSON object that maps file path to charset
 * name. Each save reads the stored map, changes it and writes the whole thing back. Choosing
 * "Automatic" removes a file's entry rather than storing it. An instance holds the ordered table
 * of charset names and their localized display keys.
 */
package com.telvoria.utils;

import com.telvoria.application.CommonApplication;
import com.telvoria.foundation.StringUtils;
import com.telvoria.librarys.DetectCharsetUtil;
import com.telvoria.preferences.AppPrivatePreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EncodingUtils {

	public static final String EncodingsListPreference = "EncodingsListPreference";
	public static String defaultEncodingName = "UTF-8";
	public static String automaticValue = "Automatic";

	private Map<String, String> encodings = null;

	public EncodingUtils() {
		encodings = encodingsList();
	}

	/**
	 * Returns "" when detection throws or finds nothing, so callers must treat an empty result as
	 * unknown.
	 */
	public static String detectFile(File file) {

		String detectedCharsetName = "";

		try {
			DetectCharsetUtil detectCharsetUtil = new DetectCharsetUtil();

			detectCharsetUtil.detectFileCharset(file.getPath());

			StringBuffer charset = detectCharsetUtil
					.getStringBuilder();

			if (charset != null) {
				detectedCharsetName = charset.toString();
			}

		} catch (Exception e) {
		}

		return detectedCharsetName;

	}

	public static String getEncodingName(File file) {

		if (file != null) {
			return getEncodingName(file.getPath());
		}

		return automaticValue;
	}

	/**
	 * Falls back to automaticValue for a null name, when no map is stored, or when the stored
	 * entry is null or empty.
	 */
	public static String getEncodingName(String fileName) {

		if (fileName != null) {

			Map<String, String> hash = getEncodingsHashObject();

			if (hash != null) {
				String encoding = hash.get(fileName);
				if (!StringUtils.isNullOrEmpty(encoding)) {
					return encoding;
				}
			}
		}

		return automaticValue;
	}

	public static Map<String, String> getEncodingsHashObject() {
		return JSONUtils.stringToHashMap(getEncodingsString());
	}

	/**
	 * A missing preference is read as "" rather than null.
	 */
	public static String getEncodingsString() {
		return StringUtils.isNullSetEmpty(AppPrivatePreferences.getKey(
				EncodingsListPreference, ""));
	}

	public static boolean saveEncodingName(File file, String encodingFriendlyName) {

		if (file != null) {
			if (encodingFriendlyName != null) {

				return saveEncodingName(file.getPath(), encodingFriendlyName);
			}
		}

		return false;
	}

	/**
	 * Returns false for a null or empty path or charset. If no map is stored and the choice is
	 * Automatic, it returns true without writing, because there is no entry to remove.
	 */
	public static boolean saveEncodingName(String fileName,
			String charSetName) {

		if (StringUtils.isNullOrEmpty(fileName)
				|| StringUtils.isNullOrEmpty(charSetName)) {
			return false;
		}

		Map<String, String> encodingsList = getEncodingsHashObject();

		if (encodingsList == null) {

			if (charSetName.equalsIgnoreCase(automaticValue)) {
				return true;
			}

			encodingsList = new HashMap<String, String>();
		}

		// Automatic is matched ignoring case, so "automatic" also clears the entry instead of
		// being stored.
		if (!charSetName.equalsIgnoreCase(automaticValue)) {
			encodingsList.put(fileName, charSetName);
		} else {
			encodingsList.remove(fileName);
		}

		return saveEncodingsList(encodingsList);

	}

	/**
	 * Writes the whole map back as JSON, replacing the previous value, and always reports true.
	 */
	public static boolean saveEncodingsList(Map<String, String> encodingList) {

		AppPrivatePreferences.save(EncodingUtils.EncodingsListPreference,
				StringUtils.isNullSetEmpty(JSONUtils.mapToJsonObject(encodingList)
						.toString()));

		return true;

	}

	/**
	 * Expects a non-empty list whose first entry is the automatic one. That entry is copied as it
	 * is, and every later key becomes "key/localized name".
	 */
	public List<String> encodingsKeysDisplayNameList(List<String> encodings) {
		List<String> list = new ArrayList<String>(encodings.size());
		list.add(encodings.get(0));

		for (int i = 1; i < encodings.size(); i++) {
			list.add(getEncodingAndDisplayName(encodings.get(i)));
		}

		return list;
	}

	public List<String> encodingsKeysList() {
		return new ArrayList<String>(encodings.keySet());
	}

	/**
	 * A LinkedHashMap keeps insertion order, so encodingsKeysList returns Automatic first,
	 * followed by the charsets in the order listed.
	 */
	public Map<String, String> encodingsList() {
		Map<String, String> e = new LinkedHashMap<String, String>();

		/* Do not modify the order.. first entry is considered automatic */
		e.put(automaticValue, automaticValue);

		e.put("Big5", "ChineseTraditional");
		e.put("Big5-HKSCS", "ChineseTraditionalHK");
		e.put("EUC-JP", "JapaneseEUC"); // 日文
		e.put("GBK", "ChineseSimplifiedGBK"); // 中文简体
		e.put("GB18030", "ChineseSimplifiedGB18030"); // 中文简体
		e.put("ISO-8859-8-1", "Hebrew81"); // 希伯来语
		e.put("ISO-8859-8", "Hebrew8"); // 希伯来语
		e.put("ISO-8859-7", "Greek7"); // 希腊
		e.put("ISO-8859-6", "Arabic6"); // 阿拉伯语
		e.put("ISO-8859-10", "Nordic");
		e.put("ISO-8859-4", "Baltic4");
		e.put("ISO-8859-13", "Baltic13");
		e.put("ISO-8859-5", "Cyrillic5");
		e.put("ISO-8859-2", "CentralEuropean2");
		e.put("ISO-8859-1", "WesternEuropean1");
		e.put("ISO-8859-15", "WesternEuropean15");
		e.put("ISO-8859-14", "Celtic");
		e.put("ISO-8859-16", "Romanian");
		e.put("ISO-8859-3", "SouthernEurope");
		e.put("ISO-2022-JP", "JapaneseISO");
		e.put("Korean", "Korean"); // 韩语
		e.put("KOI8-R", "CyrillicR"); // Cyrillic
		e.put("KOI8-U", "CyrillicU"); // Cyrillic
		e.put("Macintosh", "WesternEuropeanMac");
		e.put("Shift_JIS", "JapaneseJIS");
		e.put("Thai", "Thai"); // 泰国
		e.put("Turkish", "Turkish"); // 土耳其
		e.put("UTF-8", "Unicode8");
		e.put("UTF-16LE", "Unicode16");
		e.put("Windows-1250", "CentralEuropean1250");
		e.put("Windows-1251", "Cyrillic1251"); // 俄文
		e.put("Windows-1252", "WesternEuropean1252");
		e.put("Windows-1253", "Greek1253");
		e.put("Windows-1255", "Hebrew1255");
		e.put("Windows-1256", "Arabic1256");
		e.put("Windows-1257", "Baltic1257");
		e.put("Windows-1258", "Vietnamese");

		return e;
	}

	/**
	 * For example, "UTF-8" becomes "UTF-8/" followed by the localized string for "Unicode8". The
	 * name must be a key in encodings, or a null lookup is passed to the localizer.
	 */
	public String getEncodingAndDisplayName(String encodingName) {
		return encodingName + "/"
				+ CommonApplication.getLocalizedString(encodings.get(encodingName));
	}

	public Map<String, String> getEncodings() {
		return encodings;
	}

}
