package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.Codec;
import com.weldazo.sdk.qplus.api.codec.VoiceFileInputStream;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the AMR codec library's file reader (stubs/lib): reads the raw AMR frames of a voice
 * file for real. A frame is a header byte plus Codec.getAMRFrameSize(header) bytes; the file ends
 * with the trailer "#!AMR" ('#' is never a valid frame header). With headMark, the end of the file
 * before the trailer means the file is still being recorded: readFrame answers {0,0} and the
 * InputStream reads wait for more (up to WAIT_MS without growth).
 */
public class AmrFileInputStream extends VoiceFileInputStream {
	private static final byte[] TRAILER = "#!AMR".getBytes();
	private static final long WAIT_MS = 20000;
	private final RandomAccessFile file;
	private final boolean headMark;
	private boolean end = false;
	private final byte[] buf = new byte[255];
	private int bufPos = 0, bufLen = 0;

	public AmrFileInputStream(File f, String mode, boolean headMark) throws FileNotFoundException {
		this.file = new RandomAccessFile(f, mode);
		this.headMark = headMark;
	}

	@Override
	public synchronized int[] readFrame(byte[] out, int offset, int len) throws IOException {
		if (end)
			return new int[] { -1, 0 };
		len = Math.min(len, 255);
		int frames = 0, bytes = 0;
		while (true) {
			long pos = file.getFilePointer();
			long left = file.length() - pos;
			if (left <= 0) {
				if (!headMark)
					end = true;
				break;
			}
			int head = file.read();
			if (head == TRAILER[0]) {
				if (left < TRAILER.length) {
					file.seek(pos);
					break;
				}
				end = true;
				break;
			}
			int size = 1 + Codec.getAMRFrameSize(head);
			if (left < size || bytes + size > len) {
				file.seek(pos);
				if (left < size && !headMark)
					end = true;
				break;
			}
			out[offset + bytes] = (byte) head;
			file.readFully(out, offset + bytes + 1, size - 1);
			bytes += size;
			frames++;
		}
		if (frames == 0 && end)
			return new int[] { -1, 0 };
		return new int[] { frames, bytes };
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
	}

	/** The raw frames, without the trailer; waits while a marked file is still being written. */
	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		long waited = 0;
		while (bufPos == bufLen) {
			int[] r = readFrame(buf, 0, buf.length);
			if (r[0] < 0)
				return -1;
			if (r[0] > 0) {
				bufPos = 0;
				bufLen = r[1];
				break;
			}
			if (waited >= WAIT_MS)
				throw new EOFException("voice file stopped growing");
			try {
				wait(20);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			waited += 20;
		}
		int n = Math.min(len, bufLen - bufPos);
		System.arraycopy(buf, bufPos, b, off, n);
		bufPos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
