/*
 * matches() needs the whole value to fit, so "a\d" rejects "a12"; a null regex or value gives
 * false.
 */
package com.belsatia.common.tool;

import java.util.regex.Pattern;

public class ToolRegex {

	public static boolean validateRegex(String regex, String value) {
		if (regex == null || value == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(value).matches();
	}
}
