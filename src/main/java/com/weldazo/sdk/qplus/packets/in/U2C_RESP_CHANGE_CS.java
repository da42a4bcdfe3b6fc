/*
 * Reads the reply to a request to change service agent. The body holds a session ID, an agent ID
 * and a one-byte result code, in that order. The result is at offset 8, making the body 9 bytes.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  转换客服的通知回应
 *
 */
public class U2C_RESP_CHANGE_CS  extends InPacket{

	private long sessionID;
	private long customerServiceID;
	private int result;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		sessionID = get4(data);
		customerServiceID = get4(data);
		result = get1(data);
	}

	public long getSessionID() {
		return sessionID;
	}

	public long getCustomerServiceID() {
		return customerServiceID;
	}

	public int getResult() {
		return result;
	}
}
