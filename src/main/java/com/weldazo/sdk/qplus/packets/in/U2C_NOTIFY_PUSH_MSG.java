package com.weldazo.sdk.qplus.packets.in;

/**
 * A server notice that no job reads: its body is kept as it came.
 */
public class U2C_NOTIFY_PUSH_MSG extends InPacket {

	/**
	 * No fields are read from the body.
	 */
	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		// 无处理
	}
}
