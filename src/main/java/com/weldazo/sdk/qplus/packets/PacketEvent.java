/*
 * Event whose source is an incoming packet; getSource narrows the return type to InPacket, so
 * callers need no cast.
 */
package com.weldazo.sdk.qplus.packets;

import com.weldazo.sdk.qplus.packets.in.InPacket;

import java.util.EventObject;

public class PacketEvent extends EventObject {

	public PacketEvent(InPacket source) {
		super(source);
	}
	
	@Override
	public InPacket getSource(){
		return (InPacket)super.getSource();
	}
}
