/*
 * Parses the access server's login reply into a result code, IP text, port, user ID, key and
 * upgrade URL, all read back to back from the cursor. Callers then read these values through the
 * getters.
 */
package com.weldazo.sdk.qplus.packets.in;

import com.weldazo.sdk.qplus.utils.StringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @brief 客户端向接入服务器发起的登陆请求的回应
 */
public class L2C_RESP_LOGIN  extends InPacket  {

	private int result;
	private byte[] ip;
	private int port;
	private long userID;
	private byte[] key;
	private byte[] upgradeURL;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		// Offsets from the cursor: result at 0, ip 1 to 16, port 17 to 18, userID 19 to 22, key 23
		// to 54, URL length at 55 and URL from 56. A 10-byte URL thus makes a 66-byte body.
		result = get1(data);
		ip = getN(data, 16);
		port = get2(data);
		userID = get4(data);
		key = getN(data,32);
		int upgradeURLLen = get1(data);
		upgradeURL = getN(data,upgradeURLLen);
	}
	public boolean isSuccessful() {
		// Only a result of 0 counts as success.
		return result == 0;
	}

	public InetAddress getIP() {
		InetAddress byName = null;
		try {
			String ip = StringUtil.getString(this.ip);
			// The padded IP bytes are turned into text and trimmed before the lookup. If the
			// lookup throws UnknownHostException, the trace is printed and null is returned.
			byName = InetAddress.getByName(ip.trim());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return byName;
	}

	public int getPort() {
		return port;
	}

	public byte[] getKey() {
		return key;
	}
	public long getUserID() {
		return userID;
	}
	public String getUpgradeURL() {
		return StringUtil.getString(upgradeURL);
	}
}
