/*
 * Stands for an inner logout event that has no body and yields an empty payload whatever key is
 * given.
 */
package com.weldazo.sdk.qplus.packets.in;

public class INNER_LOGIN_OUT_PACKET extends InPacket {

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		// 无内容
	}

	@Override
	public byte[] getData(byte[] key) {
		//无内容
		return new byte[]{};
	}
}
