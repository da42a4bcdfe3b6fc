package com.weldazo.sdk.qplus.api.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * A voice file read frame by frame. Files made by this SDK hold raw AMR frames and end with the
 * 5-byte trailer "#!AMR"; with headMark set, the end of the file before the trailer means the file
 * is still being written.
 */
public abstract class VoiceFileInputStream extends InputStream {

	/**
	 * Copies whole frames into buf (at most len bytes, never more than 255).
	 *
	 * @return {frames, bytes}: frames 0 = nothing available yet, frames < 0 = end of the voice
	 */
	public abstract int[] readFrame(byte[] buf, int offset, int len) throws IOException;
}
