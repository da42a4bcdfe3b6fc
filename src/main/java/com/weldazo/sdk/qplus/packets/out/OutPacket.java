/*
 * Base for outgoing packets built in one growing buffer. A subclass calls init, which writes a
 * one-byte encryption flag, a two-byte length placeholder and the inherited two-byte message ID;
 * then appends fields with the put methods, which return the bytes they wrote; then calls postLen
 * to pad and set the length. getData then encrypts if needed and returns the bytes. Calling init
 * again discards everything built before.
 */
package com.weldazo.sdk.qplus.packets.out;

import com.weldazo.sdk.qplus.packets.TCPPackage;
import com.weldazo.sdk.qplus.utils.DataUtil;
import com.weldazo.sdk.qplus.utils.SecurityUtil;
import com.weldazo.sdk.qplus.utils.StringUtil;

import org.apache.http.util.ByteArrayBuffer;

public abstract class OutPacket extends TCPPackage {
	private int len;// 消息体长度
	ByteArrayBuffer bodyBuf;
	byte[] data;
	private int padding;

	/**
	 * <pre>
	 * 初始化此包
	 * 
	 */
	public void init() {
		bodyBuf = new ByteArrayBuffer(1024);
		bodyBuf.clear();
		// 第一字节为 加密标志
		if (isEncrypt()) {
			putHeadFirst((byte) 0x01);
		} else {
			putHeadFirst((byte) 0x00);
		}
		putHeadLength(0);
		// 长度字段之后为 消息ID
		putHeadID(msgID);
	}

	/**
	 * <pre>
	 * 结束此包,长度字段等内容置进包 结束后,本包才可用
	 * 
	 */
	protected void postLen(int lenno) {
		// The body length is the buffer size minus the five header bytes.
		len = bodyBuf.length() - 5;
		// 加密时按8字节对齐填充
		if (isEncrypt()) {
			// Padding is always 1 to 8 bytes: a 13-byte body gets 3 zero bytes to reach 16, while
			// a 16-byte body gets 8 to reach 24.
			padding = 8 - len % 8;
			len += padding;
			// 填充了字节
			byte[] sp = new byte[padding];
			bodyBuf.append(sp, 0, sp.length);
		}
		data = bodyBuf.toByteArray();
		byte[] l = DataUtil.twoToBytes(len);
		// 包标签长度设置进包
		data[1] = l[0];
		data[2] = l[1];
	}

	protected void putHeadID(int id) {
		put2(id);
	}

	/* 设置消息体长度 */
	protected void putHeadLength(int len) {
		put2(len);
	}

	/* 加密标志 */
	protected void putHeadFirst(byte first) {
		put1(first);
	}

	/* 4 位长度 */
	protected int put4(long num4) {
		bodyBuf.append(DataUtil.fourToBytes(num4), 0, 4);
		return 4;
	}

	/* 1 位长度 */
	protected int put1(byte num1) {
		bodyBuf.append(num1);
		return 1;
	}

	protected int putString1(String str) {
		int len = 0;
		byte[] strs = StringUtil.getBytes(str);
		// The prefix is one byte, so strings must encode to at most 255 bytes.
		len += put1((byte) strs.length);
		len += putN(strs, 0, strs.length);
		return len;
	}

	/* 2 位长度 */
	protected int put2(int num1) {
		bodyBuf.append(DataUtil.twoToBytes(num1), 0, 2);
		return 2;
	}

	protected int putN(byte[] data, int offset, int len) {
		bodyBuf.append(data, offset, len);
		return len;
	}

	@Override
	public TCPPackage clone() {
		return super.clone();
	}

	/**
	 * 
	 * <pre>
	 * 获取包数据
	 * 
	 */
	public byte[] getData(byte[] key) {
		try {
			// Exceptions from encryption are only printed, and data is returned as it stands.
			encryptor(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.data;
	}

	@Override
	protected void handle(byte[] data, int offset, int count) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void encryptor(byte[] key) throws Exception {
		if (isEncrypt()) {
			byte[] dest = SecurityUtil.encryptMode(key, data, 5, padding);
			System.arraycopy(dest, 0, data, 5, dest.length);// padding
		}
	}
}
