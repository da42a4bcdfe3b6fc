package com.weldazo.sdk.qplus.packets.in;

/**
 * A local event, never on the wire: the connection failed. PacketQueue clears its queues on it.
 */
public class ERROR_PACKET extends InPacket {
	/**
	 * Nothing in this class assigns it, so it reads 0.
	 */
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		// 无内容
	}

	@Override
	public byte[] getData(byte[] key) {
		// Never sent, so any key gives an empty array.
		return new byte[] {};
	}
}
