/*
 * The reasons a login fails or a session ends, as given to listeners.
 */
package com.weldazo.sdk.qplus.api.login;

public enum LoginError {
	TIMEOUT, NETWORK_DISCONNECT, VERIFY_FAILED, FORCE_LOGOUT
}
