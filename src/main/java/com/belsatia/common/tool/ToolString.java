/*
 * Null-tolerant text helpers for defaults, int parsing and LIKE escaping.
 */
package com.belsatia.common.tool;

public class ToolString {

	public static String ifEmpty(Object value, String dflt) {
		// No trim here, so " " is returned as it is instead of dflt.
		if (value == null || "".equals(value.toString())) {
			return dflt;
		}
		return value.toString();
	}

	public static int toInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			// Non-numeric text gives 0, the same as null, so 0 cannot tell a missing value from a
			// real zero.
			return 0;
		}
	}

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Escapes \ % _ with a backslash for a LIKE; the mapper adds the % around it.
	 */
	public static String str2sql(Object value) {
		if (value == null) {
			return null;
		}
		// The backslash is escaped first so that the later escapes are not doubled: "a_%" becomes
		// "a\_\%".
		return value.toString().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	public static String str4sql(Object value) {
		return str2sql(value);
	}
}
