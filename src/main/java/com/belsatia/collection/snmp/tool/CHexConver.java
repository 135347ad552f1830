package com.belsatia.collection.snmp.tool;

import java.nio.charset.StandardCharsets;

public class CHexConver {

	/**
	 * Hex pairs ("e4b8ad") to the UTF-8 text they encode.
	 */
	public static String hexStr2Str(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
