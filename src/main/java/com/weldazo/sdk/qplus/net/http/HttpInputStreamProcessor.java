/*
 * Callbacks HttpTask drives per request: start each attempt, header and body checks whose false
 * fails it, then one outcome.
 */
package com.weldazo.sdk.qplus.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface HttpInputStreamProcessor {
	void onStart();

	boolean processHeader(Header[] headers);

	boolean processInputStream(HttpEntity entity);

	void onFailed(int stateCode, String errorInfo);
	
	void onSuccess(int stateCode);

	void onCancel();
}
