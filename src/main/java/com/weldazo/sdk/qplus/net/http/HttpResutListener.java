/*
 * Callbacks for a command's lifecycle: start, failure with message, success with command, cancel.
 */
package com.weldazo.sdk.qplus.net.http;

import com.weldazo.sdk.qplus.net.http.command.HttpCommand;

public interface HttpResutListener {
	void onHttpStart();

	void onHttpFailed(String errorInfo);

	void onHttpSuccess(HttpCommand cmd);

	void onHttpCancel();
}
