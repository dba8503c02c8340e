/*
 * Static string helpers for null-tolerant checks, tag-based substring extraction, and trimming
 * characters or substrings from either end. Most helpers turn a null input into "" instead of
 * throwing. The two-sided trim methods are built from trimLeft and trimRight.
 */
package com.telvoria.foundation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class StringUtils {
	
	/**
	 * 换行符
	 */
	public static final String NEW_LINE = "\n";

	/**
	 * 空字符
	 */
	public static final String NULL_STRING = "\0";
	
	/**
	 * 生成Guid
	 * @return
	 */
	public static String Guid() {
		UUID uuid = UUID.randomUUID();
		String guid = uuid.toString();
		// The 36-character UUID string loses its four hyphens, giving 32 hex characters.
		guid = guid.replaceAll("-", "");
		return guid;
	}

	/**
	 * 转义JSON中的单引号
	 * @param text
	 * @return
	 */
	public static String escapeJSON(String text) {
		if (text!=null) {
			// String.replace is literal, so each single quote becomes a backslash plus a quote;
			// double quotes and backslashes are left as they are.
			text = text.replace("'", "\\'");
		}
		else {
			text = "";	
		}
		return text;
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.equals("");
	}
	
	public static String isNullOrEmptySet(String text, String nullStr) {
		// Returns the fallback for both null and "".
		return !isNullOrEmpty(text) ? text : nullStr;
	}

	public static String isNullSetEmpty(String text) {
		return text==null ? "" : text;
	}
	
	public static boolean isNumeric(String text) {
		if (text!=null) {
			// An empty string passes because the loop never runs; a sign or a decimal point, as in
			// "-1" or "1.5", fails, and Character.isDigit also accepts non-ASCII digits.
			for(int i=0;i<text.length();i++) {
				if (!Character.isDigit(text.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public static boolean isWhiteSpace(String text) {
		if (text!=null) {
			for(int i=0; i<text.length(); i++) {
				if (!Character.isWhitespace(text.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		// null and "" both count as whitespace.
		return true;
	}

	public static InputStream stringToInputStream(String text) throws IOException {
		// getBytes() encodes with the platform default charset.
		InputStream inputStream = new ByteArrayInputStream(text.getBytes()); 
		return inputStream;
	}
	
	public static String substring(String str, String startTag) {
		return substring(str, startTag, null, false);
	}

	public static String substring(String str, String startTag, String endTag) {
		return substring(str, startTag, endTag, false);
	}

	/**
	 * 截取字符串
	 * @param str
	 * @param startTag
	 * @param endTag
	 * @param ignoreCase
	 * @return
	 * 
	 *  <BODY FontSize=2> + CS_Name + </BODY>
	 */
	public static String substring(String str, String startTag, String endTag, boolean ignoreCase) {
		String headTag = startTag;
		String footTag = endTag;
		int index1,index2;
		
		if (str==null) {
			return "";
		}

		// With ignoreCase the whole string is lower-cased, so the returned text is lower-case too.
		if (ignoreCase) {
			str = str.toLowerCase(Locale.US);
			headTag = startTag.toLowerCase(Locale.US);
			if (footTag!=null) {
				footTag = endTag.toLowerCase(Locale.US);
			}
		}
		
		// Example: str "<b>hi</b>" with tags "<b>" and "</b>" gives index1 = 0 + 3 = 3 and index2
		// = 5, so the result is "hi"; the end tag is searched for only after the start tag.
		index1 = str.indexOf(headTag);
		if (index1!=-1) {		
			index1 = index1 + headTag.length();
			// A start tag that ends the string yields "", as does a missing end tag or one
			// directly after the start tag.
			if (index1<str.length()) {
				if (footTag==null) {
					return str.substring(index1);
				}
				
				index2 = str.indexOf(footTag, index1);
				if (index2!=-1) {
					if (index2>index1) {
						return str.substring(index1, index2);	
					}
					else	{
						return "";
					}
				}
			}
			return "";
		}

		return "";
	}

	public static String trim(String str, char trimChar) {
		if (str!=null) {
			// Strips every leading repeat, then every trailing one, so "xxabxx" with 'x' gives
			// "ab".
			str = trimLeft(str, trimChar);
			str = trimRight(str, trimChar);
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trim(String str, String trimString) {
		if (str!=null) {
			str = trimLeft(str, trimString);
			str = trimRight(str, trimString);
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimLeft(String str, char trimChar) {
		if (str!=null) {
			while (str.length() > 0) {
				if (str.charAt(0) != trimChar) break;
				str = str.substring(1);
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimLeft(String str, String trimString) {
		if (str!=null) {
			// The length check happens only once; the loop then strips repeats, so "ababc" with
			// "ab" becomes "c".
			if (str.length()>=trimString.length()) {
				while (str.length() > 0) {
					if (str.indexOf(trimString)!=0) {
						break;
					}
					str = str.substring(trimString.length());
				}
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimLeftOne(String str, char trimChar) {
		if (str!=null) {
			if (str.length() > 0) {
				// Removes at most one character, unlike trimLeft.
				if (str.charAt(0) == trimChar) {
					str = str.substring(1);
				}
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimLeftOne(String str, String trimString) {
		if (str!=null) {
			if (str.length()>=trimString.length()) {
				if (str.length() > 0) {
					if (str.indexOf(trimString)==0) {
						str = str.substring(trimString.length());
					}
				}
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimRight(String str, char trimChar) {
		if (str!=null) {
			while (str.length() > 0) {
				if (str.charAt(str.length()-1) != trimChar) break;
				str = str.substring(0,str.length()-1);
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimRight(String str, String trimString) {
		if (str!=null) {
			if (str.length()>=trimString.length()) {
				while (str.length() > 0) {
					// Checks that the last occurrence sits flush with the end: "a.txt.txt" with
					// ".txt" has length 9 and last index 5 = 9 - 4, so it becomes "a.txt" and then
					// "a".
					if (str.lastIndexOf(trimString)!=str.length()-trimString.length()) {
						break;
					}
					str = str.substring(0,str.length()-trimString.length());
				}
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimRightOne(String str, char trimChar) {
		if (str!=null) {
			if (str.length() > 0) {
				if (str.charAt(str.length()-1) == trimChar) {
					str = str.substring(0, str.length()-1);
				}
			}
		}
		else {
			str = "";
		}
		return str;
	}

	public static String trimRightOne(String str, String trimString) {
		if (str!=null) {
			if (str.length()>=trimString.length()) {
				if (str.length() > 0) {
					// Removes at most one trailing copy, using the same end test as trimRight.
					if (str.lastIndexOf(trimString)==str.length()-trimString.length()) {
						str = str.substring(0,str.length()-trimString.length());
					}
				}
			}
		}
		else {
			str = "";
		}
		return str;
	}
}
