package com.telvoria.foundation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * 格式化日期字符串
	 * @return yyyy-MM-dd HH:mm:ss S
	 */
	public static String dateFormatString() {
		return DateUtils.dateFormatString("yyyy-MM-dd HH:mm:ss S");
	}
	
	/**
	 * 格式化日期字符串
	 * @param dateFormat 格式
	 * @return 按指定格式格式化的当前时间
	 */
	public static String dateFormatString(String dateFormat) {
		// A new formatter per call, using the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		long currentTime = System.currentTimeMillis();
		Date date = new Date(currentTime);
		return formatter.format(date);
	}
	
	/**
	 * 日期加秒数
	 * @param date
	 * @param second
	 * @return
	 */
	public static Date datediff(Date date, int second) {
		if (date!=null) {
			long t = date.getTime();
			// 1000L widens to long before multiplying, so large second counts do not overflow int.
			long ct = t + (second * 1000L);
			Date newDate = new Date(ct);
			return newDate;
		}
		return null;
	}
}
