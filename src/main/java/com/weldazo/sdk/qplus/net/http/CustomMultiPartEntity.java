/*
 * Wraps the output stream in writeTo so the listener hears the running total of bytes written.
 * Both write overloads are overridden, and FilterOutputStream's write(byte[]) goes through the
 * three-argument one, so every write is counted. The listener is called on every write, so it must
 * be set.
 */
package com.weldazo.sdk.qplus.net.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports the bytes written so far while it is sent.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			long count = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				count += len;
				// The listener gets the total so far, not the size of this chunk. For example,
				// writes of 100 and then 50 bytes report 100 and then 150.
				listener.transferred(count);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++count);
			}
		});
	}
}
