/*
 * Reads the reply to a client logout request, whose body is a single result byte.
 */
package com.weldazo.sdk.qplus.packets.in;

/** 
 * @brief  客户端主动退出的请求的回应
 *
 */
public class U2C_RESP_LOGOUT extends InPacket {

	int result;
	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		result = get1(data);
	}
	public int getResult() {
		return result;
	}

}
