package cn.ixritia.mmi.online.framework.net.httpproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 主要功能:HTTP 请求 (POST 表单参数, 返回 UTF-8 文本; GET 图片)
 */
public class HttpProxy {

	private static final int TIMEOUT = 15000;

	public String httpPostContent(String url) throws ClientProtocolException, IOException {
		return httpPostContent(url, null);
	}

	/** POST 表单, 返回服务器的文本; 非 200 时抛出 IOException */
	public String httpPostContent(String url, Map<String, String> params) throws ClientProtocolException, IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return new String(read(conn, url), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** GET 二进制内容 (图片) */
	public byte[] httpGetBytes(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return read(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn, String url) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
