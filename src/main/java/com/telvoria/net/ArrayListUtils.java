/*
 * Static helpers for byte data held either as boxed Byte lists or as byte arrays: searching for a
 * byte pattern, appending an array onto a list, and copying ranges back out as arrays or new
 * lists. A List<Byte> can be grown with appendData, searched for a marker with BytesIndexOf, then
 * sliced with the toBytes variants, whose ranges take an inclusive start and an exclusive end.
 */
package com.telvoria.net;

import java.util.ArrayList;
import java.util.List;

public class ArrayListUtils {
	// 從startPosition開始尋找pattern在value中的位置，找不到則回傳-1。
	public static int BytesIndexOf(ArrayList<Byte> value, byte[] pattern, int startPosition) {
		boolean patternExists = false;
	    // The last start tried is size minus pattern length, so i + j never runs past the end; the
	    // pattern needs at least one byte because pattern[0] is read. Example: value {1,2,3,2,3},
	    // pattern {2,3}, start 2: i=2 fails on 3, i=3 matches, returns 3.
	    for (int i = startPosition; i <= (value.size() - pattern.length); i++) {
	        if (value.get(i) == pattern[0]) {
	        	patternExists = true;
	            for (int j = 0; j < pattern.length; j++) {
	                if (value.get(i + j) != pattern[j]) {
	                	// The inner loop keeps going after a mismatch; the flag just stays false,
	                	// and since it only remains true on a full match, it needs no reset before
	                	// the next i.
	                	patternExists = false;
	                }
	            }
	        }
	        if (patternExists) {
	        	return i;
	        }
	    }
	    
	    return -1;
	}
	
	// 從startPosition開始尋找pattern在value中的位置，找不到則回傳-1。
	public static int BytesIndexOf(byte[] value, byte[] pattern, int startPosition) {
		boolean patternExists = false;
	    // Same scan as the list version, over a primitive array.
	    for (int i = startPosition; i <= (value.length - pattern.length); i++) {
	        if (value[i] == pattern[0]) {
	        	patternExists = true;
	            for (int j = 0; j < pattern.length; j++) {
	                if (value[i + j] != pattern[j]) {
	                	patternExists = false;
	                }
	            }
	        }
	        if (patternExists) {
	        	return i;
	        }
	    }
	    
	    return -1;
	}
	
	/**
	 * Adds to and returns the same list that was passed in, not a copy.
	 */
	public static List<Byte> appendData(List<Byte> receivedData, byte[] dataArray) {
		for(int i = 0; i < dataArray.length; i++)
			receivedData.add(Byte.valueOf(dataArray[i]));
		return receivedData;
	}
	
	public static byte[] toBytes(List<Byte> allDataList) {
		byte[] byteArray = new byte[allDataList.size()];
		for (int i = 0; i < allDataList.size(); i++)
			byteArray[i] = allDataList.get(i);
		return byteArray;
	}
	
	/**
	 * end is exclusive, so the array holds end - start bytes; unlike toBytesLength, nothing is
	 * clamped to the list size.
	 */
	public static byte[] toBytes(List<Byte> allDataList, int start, int end) {
		byte[] byteArray = new byte[end - start];
		for (int i = start, j = 0; i < end; i++, j++)
			byteArray[j] = allDataList.get(i);
		return byteArray;
	}
	
	public static byte[] toBytesLength(List<Byte> allDataList, int start, int length) {
		// Clamping to the list size lets a length past the end give a shorter array: size 10,
		// start 8, length 5 gives end 10 and two bytes.
		int end = Math.min(allDataList.size(), start + length);
		byte[] byteArray = new byte[end - start];
		for (int i = start, j = 0; i < end; i++, j++)
			byteArray[j] = allDataList.get(i);
		return byteArray;
	}
	
	public static ArrayList<Byte> toBytesObject(List<Byte> allDataList, int start, int end) {
		int dataSize = end - start;
		ArrayList<Byte> byteArray = new ArrayList<Byte>(dataSize);
		for (int i = start; i < end; i++)
			byteArray.add(allDataList.get(i));
		return byteArray;
	}
}
