package com.weldazo.sdk.qplus.packets.out;

import com.weldazo.sdk.qplus.packets.TCPPackage;

/**
 * <pre>
 * 
 * 
 * 	C->U
 * 	登陆请求包
 * 	
 * 
 */
public class C2U_REQ_LOGIN extends OutPacket {

	/**
	 * 登陆请求
	 * 
	 * @param version 版本号
	 * @param terminalName 客户端终端描述
	 * @param key 登陆密钥
	 * @param userID 用户ID
	 */
	public C2U_REQ_LOGIN loginUser(byte[] version, String terminalName,
			byte[] key, long userID) {
		// 必须先初始化
		init();
		// 需要收包
		needReply = true;
		// Order is version, terminal name, key, user ID; the version and key carry no length
		// prefix, so their sizes must be fixed between both ends.
		int len = 0;
		// 客户端版本
		len += putN(version, 0, version.length);
		// 客户端终端描述
		len += putString1(terminalName);
		// 登陆密钥
		len += putN(key, 0, key.length);
		//分配的用户ID long型
		len += put4(userID);
		// The user ID is written as 4 bytes.
		postLen(len);
		return this;
	}

	@Override
	public TCPPackage clone() {
		return super.clone();
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	protected void encryptor(byte[] key) throws Exception {
	}
}
