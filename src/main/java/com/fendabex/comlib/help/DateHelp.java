/*
 * Formats dates as yyyy-MM-dd and turns timestamp strings into text.
 */
package com.fendabex.comlib.help;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 日期格式化 */
public class DateHelp {

	public static DateFormat getDateFormatyyyy_MM_dd() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	/** time 为时间戳（秒或毫秒）；不是数字时原样返回 */
	public static String toString(DateFormat f, String time) {
		long t = StringUtils.toLong(time, -1);
		// A negative result from toLong returns the input unchanged, or "" for null.
		if (t < 0)
			return time == null ? "" : time;
		// Values below 10^11 are treated as seconds. For example, 1500000000 becomes 1500000000000
		// ms, while 1500000000000 is used as it is.
		return f.format(new Date(t < 100000000000L ? t * 1000 : t));
	}
}
