/*
 * Joins strings with a separator between each pair, for either a list or an array.
 */
package com.telvoria.utils;

import java.util.ArrayList;

public class ArrayUtils {

	/**
	 * A null or empty input gives "". For example, ["a","b","c"] with "," gives "a,b,c", and a
	 * null element appears as "null".
	 */
	public static String join(ArrayList<String> seq, String chars) {
		if (seq == null || seq.size() == 0)
			return "";

		StringBuffer joinbuffer = new StringBuffer();
		joinbuffer.append(seq.get(0));
		for (int i = 1; i < seq.size(); i++) {
			joinbuffer.append(chars + seq.get(i));
		}
		return joinbuffer.toString();
	}

	public static String join(String[] seq, String chars) {
		if (seq == null || seq.length == 0)
			return "";

		StringBuffer joinbuffer = new StringBuffer();
		joinbuffer.append(seq[0]);
		for (int i = 1; i < seq.length; i++) {
			joinbuffer.append(chars + seq[i]);
		}
		return joinbuffer.toString();
	}
}
