package com.telvoria.preferences;

import com.telvoria.R;
import com.telvoria.application.CommonApplication;

/**
 * File list settings. The order is the index into R.array.list_by (0 name, 1 last modified,
 * 2 size, 3 type), stored as a numeric string as the File_field_orderBy ListPreference keeps it.
 */
public class FileBasePreference extends AppPrivatePreferences {

	public static final String OrderByKey = "File_field_orderBy";

	public static int getOrderBy() {
		try {
			return Integer.parseInt(getKey(OrderByKey, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void saveOrderBy(int orderBy) {
		save(OrderByKey, String.valueOf(orderBy));
	}

	/**
	 * The label of the stored order.
	 */
	public static String getOrderByStringValue() {
		return getOrderByStringValue(getOrderBy());
	}

	public static String getOrderByStringValue(int orderBy) {
		String[] labels = CommonApplication.getContext().getResources().getStringArray(R.array.list_by);
		if (orderBy >= 0 && orderBy < labels.length) {
			return labels[orderBy];
		}
		return "";
	}
}
