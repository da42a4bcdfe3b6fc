package com.weldazo.sdk.qplus.utils;

/**
 * Numbers on the wire are big-endian: byte i of an argument list or of a result is wire byte i.
 */
public class DataUtil {

	/** One unsigned byte, 0..255. */
	public static int getInt(byte b) {
		return b & 0xFF;
	}

	/** Two bytes as an unsigned value, 0..65535. */
	public static int byteToShort(byte b0, byte b1) {
		return ((b0 & 0xFF) << 8) | (b1 & 0xFF);
	}

	/** Four bytes as an unsigned value. */
	public static long byteToInt(byte b0, byte b1, byte b2, byte b3) {
		// The long cast keeps the top byte from making the result negative: FF FF FF FF gives
		// 4294967295, not -1.
		return ((long) (b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
	}

	public static byte[] twoToBytes(int n) {
		// Only the low 16 bits are kept: 0x12345 gives 23 45.
		return new byte[] { (byte) (n >> 8), (byte) n };
	}

	public static byte[] fourToBytes(long n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}
}
