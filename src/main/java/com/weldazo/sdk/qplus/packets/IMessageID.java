/*
 * Contract for finding a message type by numeric id and getting its packet body.
 */
package com.weldazo.sdk.qplus.packets;

public interface IMessageID {
	public IMessageID getMessageIDEnum(int id);
	public TCPPackage getBody();
}
