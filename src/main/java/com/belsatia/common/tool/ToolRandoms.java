/*
 * A random UUID without its four hyphens, as lower-case hex.
 */
package com.belsatia.common.tool;

import java.util.UUID;

public class ToolRandoms {

	/**
	 * 32 hex characters.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
