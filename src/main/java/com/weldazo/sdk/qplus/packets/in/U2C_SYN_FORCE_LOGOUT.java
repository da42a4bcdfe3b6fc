/*
 * Reads a forced-logout message from the server: a one-byte length, then that many message bytes.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  服务器端强制客户端退出的同步
 *
 */
public class U2C_SYN_FORCE_LOGOUT extends InPacket {

	private byte[] msgData;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		int len = get1(data);
		// A length of 0 yields an empty array, not null.
		msgData = getN(data, len);
	}

	public byte[] getMsgData() {
		return msgData;
	}
}
