package com.belsatia.common.tool;

import java.util.Collection;
import java.util.Map;

public class ToolParamCheck {

	/**
	 * Every value present: not null and not empty text (a list counts as present).
	 */
	public static boolean mustParamCheckValid(Map<?, ?> map) {
		for (Object value : map.values()) {
			if (value == null || (!(value instanceof Collection) && "".equals(value.toString().trim()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every value either empty or a number.
	 */
	public static boolean numParamNonStrictCheckValid(Map<?, ?> map) {
		for (Object value : map.values()) {
			if (value == null || value instanceof Number) {
				continue;
			}
			String text = value.toString().trim();
			if (!"".equals(text) && !text.matches("-?\\d+(\\.\\d+)?")) {
				return false;
			}
		}
		return true;
	}
}
