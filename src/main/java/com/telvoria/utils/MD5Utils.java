/*
 * Turns a string into its lowercase hexadecimal MD5 digest.
 */
package com.telvoria.utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * Hashes the UTF-8 bytes. Each byte is masked to 0 to 255 and padded to two digits, so 0x0A
	 * becomes "0a" and the result is always 32 characters. It returns null if either exception is
	 * caught.
	 */
	public static String encode(String pwd) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] results = md.digest(pwd.getBytes("utf-8"));
			// 密文
			StringBuffer hex = new StringBuffer();
			for (byte result : results) {
				int number = result & 0xff;
				if (number < 16) {
					hex.append("0");
				}
				String str = Integer.toHexString(number);
				hex.append(str);
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
