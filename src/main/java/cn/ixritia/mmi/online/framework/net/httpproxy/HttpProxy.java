package cn.ixritia.mmi.online.framework.net.httpproxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 主要功能:HTTP 请求 (POST, 表单参数, UTF-8 文本结果)
 */
public class HttpProxy {

	private static final int TIMEOUT = 15000;

	public String httpPostContent(String url) throws ClientProtocolException, IOException {
		return httpPostContent(url, null);
	}

	/** POST 表单, 返回服务器的文本; 非 200 时抛出 IOException */
	public String httpPostContent(String url, Map<String, String> params) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		post.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
		if (params != null) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		}
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			String content = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (code != 200) {
				throw new IOException("HTTP " + code + " " + url);
			}
			return content;
		} finally {
			client.close();
		}
	}

	/** GET 二进制内容 (图片) */
	public byte[] httpGetBytes(String url) throws IOException {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpResponse response = client.execute(new org.apache.http.client.methods.HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " " + url);
			}
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			client.close();
		}
	}
}
