/*
 * Reads a notice that a session moved to another service agent: two four-byte values, first the
 * session ID, then the agent ID.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  转换客服的通知
 *
 */
public class U2C_NOTIFY_CHANGE_CS extends InPacket {

	private long sessionID;
	private long customerServiceID;
	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		sessionID = get4(data);
		customerServiceID = get4(data);
	}
	public long getSessionID() {
		return sessionID;
	}

	public long getCustomerServiceID() {
		return customerServiceID;
	}
}
