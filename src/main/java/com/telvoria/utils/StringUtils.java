/*
 * String checks and helpers: regex validators for names, e-mail, phone numbers, logins and
 * passwords, plus formatting, blank tests, UUID creation, pattern removal and UTF-8 decoding. Each
 * method is static and stands alone, except the formatters and blank checks, which call one
 * another. Most validators need a non-null argument.
 */
package com.telvoria.utils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * 检测是否全为汉字
	 * 
	 * @param name
	 * @return 是否全为汉字
	 */
	public static boolean IsChineseS(String name) {
		// The pattern allows zero characters, so an empty string returns true.
		String regex = "^[\u4e00-\u9fa5]{0,}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(name);
		System.out.println(matcher.matches());
		return matcher.matches();

	}

	/**
	 * 邮箱检测
	 * 
	 */
	public static boolean checkEmail(String email) {
		return email
				.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}

	/**
	 * 手机号码检测
	 * 
	 */
	public static boolean checkMobilePhone(String mobilePhone) {
		boolean valid = false;
		if (mobilePhone != null) {
			// Any 11 digits pass; a null number returns false without matching.
			String regex = "^\\d{11}$";
			valid = mobilePhone.matches(regex);
		}
		return valid;
	}

	/**
	 * 密码检测
	 * 
	 */
	public static boolean checkPassword(String password) {
		return password.matches("^[A-Za-z0-9_]+$");

	}

	/**
	 * 电话号码检测
	 * 
	 */
	public static boolean checkTelPhone(String telPhone) {
		boolean valid = false;
		if (telPhone != null) {
			// Three forms are tried in turn: 7–8 digits; a leading 0, 2–3 more digits, then 7–8
			// digits; or the same with a hyphen after the prefix. For "010-12345678" the first two
			// fail and the third matches.
			String regex = "\\d{7,8}";
			valid = telPhone.matches(regex);
			if (!valid) {
				regex = "[0]{1}\\d{2,3}\\d{7,8}";
				valid = telPhone.matches(regex);
			}

			if (!valid) {
				regex = "[0]{1}\\d{2,3}-\\d{7,8}";
				valid = telPhone.matches(regex);
			}

		}
		return valid;
	}

	/*
	 * 检测用户名是否为汉字、字母、数字和下划线
	 */
	public static boolean checkUserName(String userName) {
		String regex = "^[\\u4E00-\\u9FA5A-Za-z0-9_]+$";
		return userName.matches(regex);

	}

	public static String getFormatedStr(String format, float value) {

		return String.format(format, value);

	}

	public static String getFormatedStr(String format, int value) {

		return String.format(format, value);

	}

	public static String getFormatedStr2(int value) {

		// Pads to two digits: 5 gives "05", while 123 stays "123".
		return getFormatedStr("%02d", value);

	}

	public static String getPercentileStrForInt(int val) {

		// Adds grouping separators from the default locale, e.g. 1234567 becomes "1,234,567" where
		// the separator is a comma.
		return getFormatedStr("%1$,d", val);

	}

	/**
	 * ID生成器.
	 * 
	 * @return
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 是否为空.
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isBlank(final Object obj) {
		// A null object is blank; String.valueOf alone would turn it into the text "null".
		return obj == null || isBlank(String.valueOf(obj));
	}

	/**
	 * 是否为空.
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(final String str) {
		// Whitespace is not trimmed, so "  " is not blank.
		if (str == null || str.length() < 1) {
			return true;
		}

		return false;
	}

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 登录名检测
	 * 
	 * @param loginaccount
	 * @return
	 */
	public static boolean isLoginaccount(String loginaccount) {

		// The first character must be a letter or digit, followed by 5–15 word characters, so 6–16
		// characters in total. For example, "a_bcde" matches.
		String regex = "^[a-zA-Z0-9]\\w{5,15}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(loginaccount);
		System.out.println(matcher.matches());
		return matcher.matches();

	}

	/**
	 * 判断手机号码格式是否正确
	 * 
	 * @param mobilenumber
	 * @return
	 */
	public static boolean isMobileNO(String mobilenumber) {

		// Accepts 11-digit numbers starting 13x, 15x other than 154, or 180 and 185–189.
		String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(mobilenumber);
		System.out.println(matcher.matches() + "---");
		return matcher.matches();

	}

	/**
	 * 密码检测
	 * 
	 */
	public static boolean isPassword(String password) {
		String regex = "^[a-zA-Z0-9]\\w{5,15}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		System.out.println(matcher.matches());
		return matcher.matches();
	}

	/**
	 * 去掉字符串中与正则匹配的部分(先去掉首尾空白)
	 * 
	 * @param str
	 * @param regex
	 * @return
	 */
	public static String splitStr(String str, String regex) {
		StringBuffer buffer1 = new StringBuffer();
		// Splitting on the regex and joining the pieces removes every match: " 1 2 3 " with " "
		// gives "123".
		String[] list = str.trim().split(regex);
		for (String string : list) {
			buffer1.append(string);
		}
		return buffer1.toString();
	}

	/**
	 * 将byte转成String.
	 * 
	 * @param pData
	 * @return
	 */
	public static String toString(final byte[] pData) {
		String result = "";
		try {
			result = new String(pData, "UTF-8");
		} catch (Exception e) {
			// Any failure, including a null array, leaves the result as "".
			e.printStackTrace();
		}

		return result;
	}
}
