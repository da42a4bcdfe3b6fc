package cn.ixritia.mmi.online.apk4346.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 购物相关的网络任务: POST 表单(site_id, session, 各参数)到 ROOT_URL + path, 在主线程以服务器的 JSON
 * (result 1 成功, -1 登录过期, 其它失败)回调; 网络错误时为 null.
 */
public abstract class ShopTask extends AsyncTask<String, Void, JSONObject> {

	/** path 及表单参数(名, 值, 名, 值...), 由执行参数得出 */
	protected abstract String[] request(String... args);

	protected abstract void onResult(JSONObject result);

	@Override
	protected JSONObject doInBackground(String... args) {
		String[] r = request(args);
		try {
			StringBuilder form = new StringBuilder("site_id=").append(URLEncoder.encode(Contact.CID, "UTF-8"))
					.append("&session=").append(URLEncoder.encode(PropertyManager.getInstance().getSessionID(), "UTF-8"));
			for (int i = 1; i + 1 < r.length; i += 2) {
				form.append('&').append(r[i]).append('=').append(r[i + 1] == null ? "" : URLEncoder.encode(r[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(UrlHold.ROOT_URL.trim() + r[0]).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		onResult(result);
	}

	/** 服务器结果码; 网络错误为 0 */
	protected static int code(JSONObject j) {
		return j == null ? 0 : j.optInt("result");
	}
}
