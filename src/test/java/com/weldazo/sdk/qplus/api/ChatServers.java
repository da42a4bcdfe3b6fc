package com.weldazo.sdk.qplus.api;

import com.weldazo.sdk.qplus.net.http.command.PendingRequests;

import java.net.InetAddress;

import stubs.cs.CsServers;

/** The customer-service stubs on free loopback ports, with the SDK's settings pointed at them. */
public final class ChatServers {
	private ChatServers() {
	}

	public static CsServers start() throws Exception {
		// Clear the in-flight marks first, or a request left over from an earlier test is refused
		// here too.
		PendingRequests.clear();
		CsServers cs = CsServers.start(0, 0);
		// Set after the start, so the properties name the ports actually bound.
		System.setProperty("qplus.login.host", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("qplus.login.port", String.valueOf(cs.loginPort()));
		System.setProperty("qplus.api.url", cs.apiUrl());
		return cs;
	}
}
