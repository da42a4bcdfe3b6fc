/*
 * Callback that receives PacketEvent notifications, each wrapping an incoming packet.
 */
package com.weldazo.sdk.qplus.packets;

public interface IPacketListener {
	public void packetEvent(PacketEvent event);
}
