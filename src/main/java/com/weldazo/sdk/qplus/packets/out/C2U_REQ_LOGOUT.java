/*
 * Builds the reply-expecting logout request, which is only the five-byte header; clone just
 * delegates to the parent.
 */
package com.weldazo.sdk.qplus.packets.out;

import com.weldazo.sdk.qplus.packets.TCPPackage;

/**
 * <pre>
 * 
 * 
 * 	C->U
 * 	登出请求
 * 
 * 
 */
public class C2U_REQ_LOGOUT extends OutPacket {

	public C2U_REQ_LOGOUT logout() {
		init();
		needReply = true;
		postLen(0);
		return this;
	}

	@Override
	public TCPPackage clone() {
		return super.clone();
	}

}
