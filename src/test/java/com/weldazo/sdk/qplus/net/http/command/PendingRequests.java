package com.weldazo.sdk.qplus.net.http.command;

/**
 * Robolectric drops a test's queued main-thread work when the test ends, so a request whose
 * onPostExecute was still queued keeps its in-flight mark and blocks the same request in later tests.
 */
public final class PendingRequests {
	private PendingRequests() {
	}

	/**
	 * Call before any request starts; it forgets every in-flight mark, including those of requests
	 * still running.
	 */
	public static void clear() {
		synchronized (GetCSInfoCommand.reqs) {
			GetCSInfoCommand.reqs.clear();
		}
		synchronized (GetWelcomeMsgCommand.reqs) {
			GetWelcomeMsgCommand.reqs.clear();
		}
	}
}
