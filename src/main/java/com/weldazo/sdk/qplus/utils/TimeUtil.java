package com.weldazo.sdk.qplus.utils;

public class TimeUtil {

	/** Unix seconds, the unit of the 4-byte dates on the wire. */
	public static long getCurrentTime() {
		// Integer division drops the milliseconds: 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}
}
