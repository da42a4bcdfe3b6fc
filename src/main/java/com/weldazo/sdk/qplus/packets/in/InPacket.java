/*
 * Base for packets read from the server. handle records the start index, runs parseHead and then
 * the subclass's parseBody. get1, get2, get4 and getN all read from one shared cursor and advance
 * it, so a subclass must call them in the exact order its fields sit in the bytes. Each handle
 * call resets that cursor. The stored payload can be decrypted through getData.
 */
package com.weldazo.sdk.qplus.packets.in;

import com.weldazo.sdk.qplus.packets.TCPPackage;
import com.weldazo.sdk.qplus.packets.out.OutPacket;
import com.weldazo.sdk.qplus.utils.DataUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.SecurityUtil;

//后台-到-客户端的包
public abstract class InPacket extends TCPPackage {

	/**
	 * Raw payload set through setData; getData may replace it with its decrypted form.
	 */
	protected byte[] data;
	protected int bodyLen;
	private OutPacket reqPacket;

	/**
	 * Read cursor shared by the get helpers; it is an absolute index into the array passed to
	 * handle, not a position relative to the packet start.
	 */
	private int offset = 0;

	@Override
	public void handle(byte[] data, int offset, int count) throws Exception {
		this.offset = offset;
		parseHead(data, this.offset, count);
		this.offset += 0;
		// Subclasses here ignore the offset argument and read through the field cursor, which
		// still points where handle placed it.
		parseBody(data, offset, count);
	}

	protected void parseHead(byte[] data, int offset, int count) {
		this.offset += 0;
	}

	protected abstract void parseBody(byte[] data, int offset, int count);

	/**
	 * 解析1个字节
	 *
	 * @param data
	 */
	protected int get1(byte[] data) {
		return DataUtil.getInt(data[offset++]);
	}

	/**
	 * 解析2个字节
	 *
	 * @param data
	 */
	protected int get2(byte[] data) {
		// Consumes two bytes in array order, moving the cursor by 2.
		return DataUtil.byteToShort(data[offset++], data[offset++]);
	}

	/**
	 * 解析4个字节
	 *
	 * @param data
	 */
	protected long get4(byte[] data) {
		// Consumes four bytes and widens the result to long; the cursor moves by 4.
		return DataUtil.byteToInt(data[offset++], data[offset++],
				data[offset++], data[offset++]);
	}

	/**
	 * 解析n个字节
	 *
	 * @param data
	 */
	protected byte[] getN(byte[] data, int len) {
		byte[] n = new byte[len];
		// A negative len fails at allocation, and too few remaining bytes make System.arraycopy
		// throw before offset moves.
		System.arraycopy(data, offset, n, 0, len);
		offset = offset + len;
		return n;
	}

	public byte[] getData(byte[] key) {
		// The result overwrites data, so a second call with a key works on bytes that were already
		// decrypted.
		if (isEncrypt() && key !=null) {
			try {
				this.data = SecurityUtil.decryptMode(key, data);
			} catch (Exception e) {
				// The exception is only logged with msgID, and data is returned unchanged.
				Log.d("hahah", "id " + msgID);
			}
		}
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public OutPacket getReqPacket() {
		return reqPacket;
	}

	public void setReqPacket(OutPacket reqPacket) {
		this.reqPacket = reqPacket;
	}
}
