/*
 * Reports whether the default locale is Chinese by language or by country.
 */
package com.telvoria.utils;

import java.util.Locale;

public class LocaleUtils {

	public static boolean isChina() {
		boolean returnvalue = false;
		// Both tests ignore case, so zh_TW and en_CN both return true.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")
				|| Locale.getDefault().getCountry().equalsIgnoreCase("cn")) {
			returnvalue = true;
		}

		return returnvalue;
	}

}
