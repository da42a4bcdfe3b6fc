package com.weldazo.sdk.qplus.utils;

import java.nio.charset.StandardCharsets;

/**
 * Text on the wire and in the HTTP forms is UTF-8.
 */
public class StringUtil {

	/** The UTF-8 bytes of the text; null gives an empty array. */
	public static byte[] getBytes(String str) {
		if (str == null) {
			return new byte[0];
		}
		return str.getBytes(StandardCharsets.UTF_8);
	}

	public static String getString(byte[] b) {
		if (b == null) {
			return "";
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	public static String getString(byte[] b, int offset, int len) {
		// b must not be null, and offset plus len must lie within it.
		return new String(b, offset, len, StandardCharsets.UTF_8);
	}
}
