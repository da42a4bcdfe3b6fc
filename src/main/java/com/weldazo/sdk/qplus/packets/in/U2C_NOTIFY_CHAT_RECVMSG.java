/*
 * Reads an incoming chat message holding session ID, type, date and a content block with a
 * two-byte length prefix.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  客服客户间对话信息接收通知
 *
 */
public class U2C_NOTIFY_CHAT_RECVMSG extends InPacket{

	private long sessionID;
	private int type;
	private long date;

	private byte[] content;
	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		// Layout: four, one and four bytes, then the length at offsets 9 to 10 and the content
		// from 11. A 5-byte message takes 16 bytes.
		sessionID = get4(data);
		type = get1(data);
		date = get4(data);
		int len = get2(data);
		content = getN(data, len);
	}

	public long getSessionID() {
		return sessionID;
	}

	public int getType() {
		return type;
	}

	public byte[] getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}
}
