/*
 * Date helpers around SimpleDateFormat with a second-precision default pattern; null input gives
 * null instead of an exception.
 */
package com.belsatia.common.tool;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolDateTime {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// SimpleDateFormat keeps mutable state, so a new one per call keeps threads from sharing
		// it.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	/**
	 * The device gives Unix seconds; 0 (missing) gives "".
	 */
	public static String formatByResourcePool(long seconds, String pattern) {
		if (seconds <= 0) {
			return "";
		}
		// Seconds times 1000 give the milliseconds Date expects, e.g. 90 seconds is 90000 ms.
		return format(new Date(seconds * 1000L), pattern);
	}

	public static Timestamp getTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			// Text that does not fit the pattern gives null, like null text does.
			return null;
		}
	}
}
