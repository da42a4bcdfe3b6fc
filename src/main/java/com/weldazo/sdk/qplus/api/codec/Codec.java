/*
 * Returns a size looked up by bits 3 to 6 of a frame's first byte; for example, 0x3C gives index 7
 * and size 31.
 */
package com.weldazo.sdk.qplus.api.codec;

public class Codec {

	static int[] sizes = new int[]{12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

	public static int getAMRFrameSize(int first) {
		int mode = (first >> 3) & 0x0F;
		return sizes[mode];
	}

}
