/*
 * Static helpers that turn loosely formatted strings into ints, longs and epoch milliseconds,
 * scale a rate to a rounded larger unit, and check an 11-digit mobile number; every parser returns
 * 0 instead of throwing.
 */
package com.meltara.bbus.core.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 作用：数字、时间转换（均不抛异常）
 */
public class NumberUtil {

	/**
	 * Exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more; matches()
	 * requires the whole string to fit.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 字符串转int，空或非法时返回0
	 */
	public static int toInt(String str) {
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			// Surrounding whitespace is trimmed first; an out-of-range value such as "3000000000"
			// throws and ends as 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 字符串转long，空或非法时返回0
	 */
	public static long toLong(String str) {
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm:ss（本地时间）转毫秒，纯数字按毫秒处理，空或非法时返回0
	 */
	public static long parseTime(String time) {
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(time.trim())) {
			return 0;
		}
		String str = time.trim();
		try {
			// All-digit input is taken as epoch milliseconds directly; one too long for a long
			// fails to parse and returns 0.
			if (TextUtils.isDigitsOnly(str)) {
				return Long.parseLong(str);
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = format.parse(str);
			return date == null ? 0 : date.getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Kbit/s转Mbit/s（四舍五入）
	 */
	public static int b2mNum(long num) {
		// Float division then Math.round: 1536 gives 1.5 and rounds to 2, while 511 gives about
		// 0.499 and rounds to 0.
		return Math.round(num / 1024f);
	}

	/**
	 * 是否为手机号
	 */
	public static boolean isMobileNO(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return MOBILE_PATTERN.matcher(mobile).matches();
	}
}
