package com.weldazo.sdk.qplus.api;

import com.weldazo.sdk.qplus.api.session.InnerAPIImpl;

/**
 * Hands out the one InnerAPI.
 */
public class InnerAPIFactory {
	/**
	 * Always the same InnerAPIImpl instance, created when that class loads.
	 */
	public static InnerAPI getInnerAPI() {
		return InnerAPIImpl.getInstance();
	}
}
