/*
 * Builds the keep-alive packet, which is only the five-byte header with body length zero.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * @brief : 上线通知包（心跳），在连接上服务器成功之后发送。
 */
public class C2U_NOTIFY_CLIENT_ONLINE extends OutPacket {

    public C2U_NOTIFY_CLIENT_ONLINE sendKeepAlive() {
        init();
        postLen(0);
        return this;
    }
}
