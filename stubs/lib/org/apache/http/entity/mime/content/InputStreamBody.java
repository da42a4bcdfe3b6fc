package org.apache.http.entity.mime.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;

/**
 * A patched copy of httpmime's InputStreamBody (stubs/lib; it shadows the jar's class of the same
 * name, as target/classes comes first): besides the stream it can send one range of it, from byte
 * position on, at most splitLen bytes (-1: to the end), and tells what it sent: getCount() bytes,
 * getReturnValue() -1 when the end of the stream was reached, else the bytes sent.
 */
public class InputStreamBody extends AbstractContentBody {
	private final InputStream in;
	private final String filename;
	private final long position, splitLen;
	private long count = 0;
	private int returnValue = 0;

	public InputStreamBody(InputStream in, String filename, long position, long splitLen) {
		super(ContentType.DEFAULT_BINARY);
		this.in = in;
		this.filename = filename;
		this.position = position;
		this.splitLen = splitLen;
	}

	/** httpmime's own constructor, used by its MultipartEntityBuilder. */
	public InputStreamBody(InputStream in, ContentType contentType, String filename) {
		// httpmime rejects a null stream with IllegalArgumentException; this stub takes it
		// unchecked.
		super(contentType);
		this.in = in;
		this.filename = filename;
		this.position = 0;
		this.splitLen = -1;
	}

	public InputStream getInputStream() {
		return in;
	}

	/**
	 * A null out is not rejected here, unlike httpmime.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		try {
			long skip = position;
			int n;
			while (skip > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, skip))) != -1)
				skip -= n;
			returnValue = -1;
			while (skip == 0 && (splitLen < 0 || count < splitLen)) {
				int want = splitLen < 0 ? buf.length : (int) Math.min(buf.length, splitLen - count);
				if ((n = in.read(buf, 0, want)) == -1)
					break;
				out.write(buf, 0, n);
				count += n;
			}
			if (splitLen >= 0 && count >= splitLen)
				returnValue = (int) count;
			out.flush();
		} finally {
			in.close();
		}
	}

	public long getCount() {
		return count;
	}

	public int getReturnValue() {
		return returnValue;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public long getContentLength() {
		return -1;
	}

	@Override
	public String getFilename() {
		return filename;
	}
}
