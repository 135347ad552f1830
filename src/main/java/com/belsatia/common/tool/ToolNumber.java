/*
 * Lenient number conversions that return null, a default or 0 instead of throwing on missing or
 * malformed input.
 */
package com.belsatia.common.tool;

public class ToolNumber {

	/**
	 * Boxed through Integer.valueOf; null for null or text that is no integer.
	 */
	public static Integer toInteger(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof Number) {
			// Other Number types are truncated, e.g. 3.9 gives 3, and a Long beyond int range
			// wraps.
			return Integer.valueOf(((Number) value).intValue());
		}
		try {
			// Text is trimmed first, so " 12 " gives 12, while "1.5" gives null.
			return Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer toInteger(Object value, int dflt) {
		Integer i = toInteger(value);
		return i == null ? Integer.valueOf(dflt) : i;
	}

	public static boolean isInteger(String value) {
		// Digits only, so "-1", "+1" and "" all give false.
		return value != null && value.matches("\\d+");
	}

	public static double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			// A null value throws inside the try and also yields 0.
			return 0d;
		}
	}

	public static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		try {
			return Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
