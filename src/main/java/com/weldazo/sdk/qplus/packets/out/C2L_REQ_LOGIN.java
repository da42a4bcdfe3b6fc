/*
 * Builds the login verification request: raw protocol version bytes, a one-byte login type, then
 * account, password, UUID and client version, each as a one-byte length followed by its bytes. A
 * reply is expected.
 */
package com.weldazo.sdk.qplus.packets.out;

import com.weldazo.sdk.qplus.packets.TCPPackage;

/**
 * <pre>
 * 
 * 
 * 	C->L
 * 	登陆验证请求包（请求方）
 * 	客户端在登陆前先登陆L服务器验证此用户密码是否正确
 * 
 * 
 */
public class C2L_REQ_LOGIN extends OutPacket {
	/**
	 * 登陆验证请求，loginType 为登陆类型
	 * */
	public C2L_REQ_LOGIN loginVerify(byte[] protocolVer, int loginType,
			String account, String pwd, String uuid, String appVer) {
		init();
		needReply = true;
		int len = 0;
		// 协议版本
		len += putN(protocolVer, 0, protocolVer.length);
		// 登陆类型
		len += put1((byte) loginType);
		// 账号
		len += putString1(account);
		// 密码
		len += putString1(pwd);
		// UUID，
		len += putString1(uuid);
		// 客户端版本
		len += putString1(appVer);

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

	/**
	 * With isEncrypt false and this method empty, the header flag is 0 and getData returns the
	 * bytes unpadded and unchanged.
	 */
	@Override
	protected void encryptor(byte[] key) throws Exception {
	}
}
