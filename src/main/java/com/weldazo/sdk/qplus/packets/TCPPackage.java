/*
 * Base for protocol packets, holding the message id, reply id, socket id, listener key and the
 * send, reply, timeout, encryption and single-instance settings. Subclasses parse bytes in handle
 * and may override the empty encryptor and decryptor hooks. They write the five-byte head, whose
 * length getHeadLen reports, with fillHead.
 */
package com.weldazo.sdk.qplus.packets;

import com.weldazo.sdk.qplus.utils.ProtocolUtil;

public abstract class TCPPackage implements Cloneable {
	public static final byte SUCCESS = (byte) 0x0;
	public static final byte FALID = (byte) 0x1;
	/**
	 * Four ASCII character bytes, set once by the static block below and shared by every packet.
	 */
	public static byte[] version = new byte[4];
	static {
		version[0] = (byte) '2';
		version[1] = (byte) '0';
		version[2] = (byte) '0';
		version[3] = (byte) '8';
	}

	private IMessageID listenerKey;

	protected int socketId;
	
	protected int msgID;

	protected int replyID;
	
	private boolean singleInstance = false;

	public int getSocketId() {
		return socketId;
	}

	public void setSocketId(int socketId) {
		this.socketId = socketId;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}
	private boolean isEncrypt = true;
	protected boolean needReply = false;
	protected boolean isSend = false;
	protected long timeout = -1;
	
	
	public boolean isNeedReply() {
		return needReply;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setReplyID(int msgID) {
		replyID = msgID;
	}

	public int getReplyID() {
		return replyID;
	}

	/**
	 * Copies the first five bytes of the head that ProtocolUtil builds from len and msgID into
	 * data[0..4], so data needs at least five bytes and msgID must be set first.
	 */
	protected void fillHead(byte[] data, int len) {
		byte[] head = ProtocolUtil.genMessageHead(1, len,msgID);
		data[0] = head[0];
		data[1] = head[1];
		data[2] = head[2];
		data[3] = head[3];
		data[4] = head[4];
	}
	
	protected int getHeadLen(){
		return 5;
	};

	@Override
	public TCPPackage clone() {
		TCPPackage tcpp = null;
		// Because the class implements Cloneable, Object.clone makes a field-by-field copy; the
		// result is null only if super.clone throws.
		try {
			tcpp = (TCPPackage) super.clone();
		} catch (Exception e) {

		}
		return tcpp;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public IMessageID getListenerKey() {
		return listenerKey;
	}

	public void setListenerKey(IMessageID listenerKey) {
		this.listenerKey = listenerKey;
	}

	protected void encryptor(byte[] key) throws Exception {

	}

	protected void decryptor(byte[] key) throws Exception {
		
	}
	
	protected abstract void handle(byte[] data, int start, int end) throws Exception;

	public boolean isEncrypt() {
		return isEncrypt;
	}

	/**
	 * Only 0 turns encryption off; any other value, such as 2 or -1, turns it on.
	 */
	public void setEncrypt(int isEncrypt) {
		switch (isEncrypt) {
		case 0:
			this.isEncrypt = false;
			break;
		default:
			this.isEncrypt = true;
			break;
		}
	}

	public boolean isSingleInstance() {
		return singleInstance;
	}

	public void setSingleInstance(boolean singleInstance) {
		this.singleInstance = singleInstance;
	}
}
