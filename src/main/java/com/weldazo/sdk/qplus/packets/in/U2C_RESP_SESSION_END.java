/*
 * Reads the reply to ending a session: a four-byte session ID, then a one-byte result at offset 4.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  结束会话的回应
 *
 */
public class U2C_RESP_SESSION_END extends InPacket {

	private long sessionID;

	private int result;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		sessionID = get4(data);
		result = get1(data);
	}

	public long getSessionID() {
		return sessionID;
	}

	public int getResult() {
		return result;
	}
}
