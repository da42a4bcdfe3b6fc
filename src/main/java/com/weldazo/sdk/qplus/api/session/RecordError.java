/*
 * Reasons a voice recording can fail.
 */
package com.weldazo.sdk.qplus.api.session;

public enum RecordError {
	RECORDER_BUSY, VOICE_TOO_SHORT, UNKNOWN_ERROR
}
