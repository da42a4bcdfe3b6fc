/*
 * Reads the login reply from the messaging server, whose body is a single result byte.
 */
package com.weldazo.sdk.qplus.packets.in;

/** 
 * @brief 接收服务器收发服务回应的登录  
 *
 */
public class U2C_RESP_LOGIN extends InPacket{

	private int result;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		result = get1(data);
	}
	public int getResult() {
		return result;
	}
}
