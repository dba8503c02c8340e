package com.telvoria.ftpcommon;

import com.telvoria.foundation.StringUtils;
import com.telvoria.webcommon.WebUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** FTP 连接一些辅助方法
 */
public class FTPUtil {

	/** 由年、月、日、时、分新建日期对象
	 * @param fileYear 年
	 * @param month 月
	 * @param day 日
	 * @param hour 时
	 * @param minute 分
	 * @return 日期对象
	 */
	public static Date dateCreateByYear(int fileYear, int month, int day,
			int hour, int minute) {
		return dateCreateByYear(fileYear, month, day, hour, minute, WebUtils.getDefaultTimeZone());
	}

	/** 由划分的 FTP 字符串，新建日期
	 * @param fileYear 年
	 * @param month 月
	 * @param day 日
	 * @param hour 时
	 * @param minute 分
	 * @param timeZone 时区
	 * @return 日期
	 */
	public static Date dateCreateByYear(int fileYear, int month, int day, int hour, int minute, TimeZone timeZone) {
		// Calendar months run from 0, so the 1-based month is shifted down; e.g. month 3 becomes
		// index 2, which is March.
		Calendar gc = new GregorianCalendar(fileYear, month - 1, day, hour, minute, 0);
		// The calendar fields were set in the default zone and the zone is changed before
		// getTime() reads them, so the fields get re-read in timeZone; keep this order.
		gc.setTimeZone(timeZone);
		return gc.getTime();
	}

	/** 去除 FTP 地址中的 ftp: // 之类起始的方案名部分
	 * @param oldHost 原始主机地址字符串
	 * @return 去除方案名后的地址
	 */
	public static String formatHost(String oldHost) {
		String host = oldHost.toLowerCase(Locale.getDefault());

		if (host.indexOf("ftp://") == 0) {
			host = host.substring("ftp://".length());
		}
		if (host.indexOf("ftps://") == 0) {
			host = host.substring("ftps://".length());
		}
		if (host.indexOf("sftp://") == 0) {
			host = host.substring("sftp://".length());
		}
		
		// 去除最后的 /
		return StringUtils.trim(host, '/');
	}

	/** 获取 FTP 连接模式类型
	 * @param wMap 包含主机连接信息的数据字典
	 * @return 连接模式类型
	 */
	public static FTPConnectModeType getConnectModeType(Map<String, String> wMap) {
		String modeStr = StringUtils.isNullSetEmpty(wMap.get(WebUtils.transferMode));
		int mode = 0;
		try {
			// A missing, empty or non-numeric value falls back to mode 0.
			mode = Integer.valueOf(modeStr);
		} catch (Exception e) {
		}
		FTPConnectModeType type = FTPConnectModeType.valueOf(mode);
		return type;
	}

	/** 获取 FTP 加密类型
	 * @param wMap 包含主机连接信息的数据字典
	 * @return FTP加密类型
	 */
	public static FTPEncryptionType getEncryptionType(Map<String, String> wMap) {
		String encryptionStr = StringUtils.isNullSetEmpty(wMap.get(WebUtils.type));
		int encryption = 0;
		try {
			// A missing or non-numeric type falls back to encryption value 0.
			encryption = Integer.valueOf(encryptionStr);
		} catch (Exception e) {
		}
		FTPEncryptionType type = FTPEncryptionType.valueOf(encryption);
		return type;
	}

	/** 获取端口号
	 * @param wMap 包含主机连接信息的数据字典
	 * @return 端口号
	 */
	public static int getPort(Map<String, String> wMap) {
		// Port 21 is used when the stored port is missing or not a number.
		int port = 21;
		try {
			port = Integer.valueOf(WebUtils.getPort(wMap));
		} catch (Exception e) {
		}
		return port;
	}

	/** 获取连接方案名
	 * @param wMap 包含主机连接信息的数据字典
	 * @return 连接方案名
	 */
	public static String getSchme(Map<String, String> wMap) {
		String schme = "ftp";
		FTPEncryptionType encrType = FTPUtil.getEncryptionType(wMap);
		if (isFTPS(encrType)) {
			// 加密方式及端口号为 FTPS
			int port = FTPUtil.getPort(wMap);
			String host = WebUtils.getHost(wMap);
			host = host.toLowerCase(Locale.getDefault());
			if (host.indexOf("ftps://") > -1) {
				schme = "ftps";
			} else {
				if (port == 990) {
					schme = "ftps";
				}
			}
		} else if (isFTPSSH(encrType)) {
			schme = "sftp";
		}

		return schme;
	}

	/** 获取时区差字符串
	 * @param wMap 包含主机连接信息的数据字典
	 * @return 时区差字符串
	 */
	public static String getTimeZoneDiff(Map<String, String> wMap) {
		String timeZoneDiffStr = StringUtils.isNullSetEmpty(wMap.get(WebUtils.timeZoneDiff));
		return timeZoneDiffStr;
	}

	/** 获取时区差整数值
	 * @param wMap 包含主机连接信息的数据字典
	 */
	public static int getTimeZoneDiffInt(Map<String, String> wMap) {
		int timeZoneDiff = 0;
		try {
			String timeZoneDiffStr = FTPUtil.getTimeZoneDiff(wMap);
			// An empty setting gives 0; a non-numeric one also gives 0, through the catch.
			if (timeZoneDiffStr.length() > 0) {
				timeZoneDiff = Integer.valueOf(timeZoneDiffStr);
			}
		} catch (Exception e) {
		}
		
		return timeZoneDiff;
	}

	/** 某加密类型是否表示为 FTP
	 * @param type 加密类型
	 * @return 是否表示为 FTP
	 */
	public static boolean isFTP(FTPEncryptionType type) {
		return (type == FTPEncryptionType.FTPPlain);
	}

	/** 某加密类型是否表示为 FTPS
	 * @param type 加密类型
	 * @return 是否表示为 FTPS
	 */
	public static boolean isFTPS(FTPEncryptionType type) {
		return ((type == FTPEncryptionType.FTPExplicitTLS) || (type == FTPEncryptionType.FTPImplicitTLS));
	}

	/** 某加密类型是否表示为 FTPSSH
	 * @param type 加密类型
	 * @return 是否表示为 FTPSSH
	 */
	public static boolean isFTPSSH(FTPEncryptionType type) {
		return (type == FTPEncryptionType.FTPSSH);
	}

	/** 月份字符串转于数字表示
	 * @param localMonths 月份标识字符串
	 * @return 月份数字
	 */
	public static int monthToDate(String localMonths) {
		// A null or unknown abbreviation gives January (1), so a listing can't be told apart from
		// a real "Jan".
		if (localMonths == null) {
			return 1;
		}
		
		ArrayList<String> months = new ArrayList<String>();
		months.add("Jan");
		months.add("Feb");
		months.add("Mar");
		months.add("Apr");
		months.add("May");
		months.add("Jun");
		months.add("Jul");
		months.add("Aug");
		months.add("Sep");
		months.add("Oct");
		months.add("Nov");
		months.add("Dec");
		// Matching is exact and case-sensitive, against English abbreviations only; "jan" or a
		// localized name falls back to 1.
		int index = months.indexOf(localMonths);
		if (index == -1) {
			index = 1;	// 重置为 1 月
		} else {
			index++;	// 月数从 1 开始
		}
		return index;
	}
}
