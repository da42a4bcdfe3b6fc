/*
 * Reads the reply to a request for a service agent: a session ID, the assigned agent ID, then a
 * one-byte result. The result sits at offset 8, making the body 9 bytes.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  接入客服的请求的回应
 *
 */
public class U2C_RESP_CUSTOMER_SERVICE extends InPacket{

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
