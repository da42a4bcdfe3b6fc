/*
 * Builds the reply-expecting request to begin sending voice in a session; its body is only the
 * 4-byte session ID.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * @des :向服务器请求发送语音数据
 */
public class C2U_REQ_CHAT_VOICEBEGIN extends OutPacket {
    public C2U_REQ_CHAT_VOICEBEGIN sendVoiceRequset(long sessionID) {
        init();
        needReply = true;
        int len = 0;
        len += put4(sessionID);
        postLen(len);
        return this;
    }
}
