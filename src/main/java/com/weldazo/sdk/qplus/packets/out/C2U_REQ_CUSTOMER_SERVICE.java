/*
 * Builds the reply-expecting request for a customer-service session: one length byte, then the
 * origin address bytes.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * @des C向U请求客服以获取会话session_id
 */
public class C2U_REQ_CUSTOMER_SERVICE extends OutPacket {
    public C2U_REQ_CUSTOMER_SERVICE startSession(byte originAdd[]) {
        init();
        needReply = true;
        int len = 0;
        int addrLen = originAdd.length;
        // Only the low 8 bits are kept, so a 300-byte address would be sent with length 44.
        len += put1((byte) (addrLen & 0xff));
        len += putN(originAdd, 0, originAdd.length);
        postLen(len);
        return this;
    }
}
