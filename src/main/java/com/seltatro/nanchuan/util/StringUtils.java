/*
 * String checks for blank and e-mail input, plus relative display of server time stamps.
 */
package com.seltatro.nanchuan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	/** null 或空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** "yyyy-MM-dd HH:mm:ss" 显示为 刚刚/n分钟前/n小时前/n天前(10天内)，更早显示日期；无法解析时原样返回 */
	public static String friendly_time(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			return time;
		}
		// Counts whole minutes since the time, so a future time gives a negative count and shows
		// as 刚刚. For example, 150 minutes gives 150/60 = 2 hours, and 2000 minutes gives 2000/1440
		// = 1 day.
		long m = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (m < 1) {
			return "刚刚";
		} else if (m < 60) {
			return m + "分钟前";
		} else if (m < 24 * 60) {
			return m / 60 + "小时前";
		} else if (m < 10 * 24 * 60) {
			return m / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
