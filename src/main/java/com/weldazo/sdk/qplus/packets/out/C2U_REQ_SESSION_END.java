/*
 * Builds the reply-expecting session end request; its body is the 4-byte session ID.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * @des:会话结束
 */
public class C2U_REQ_SESSION_END extends OutPacket {
    public C2U_REQ_SESSION_END endSession(long sessionID) {
        init();
        needReply = true;
        int len = put4(sessionID);
        postLen(len);
        return this;
    }
}
