package com.weldazo.sdk.qplus.utils;

public class ProtocolUtil {

	/** The 5-byte frame head: [encrypt flag][body length 2][message id 2]. */
	public static byte[] genMessageHead(int encryptFlag, int bodyLen, int msgID) {
		byte[] len = DataUtil.twoToBytes(bodyLen);
		byte[] id = DataUtil.twoToBytes(msgID);
		// E.g. flag 1, length 300, id 7 give 01 01 2C 00 07.
		return new byte[] { (byte) encryptFlag, len[0], len[1], id[0], id[1] };
	}
}
