/*
 * Base for all shop requests. Each subclass describes a path and form pairs in request.
 * doInBackground adds site id and session, posts the form, and parses the reply as JSON.
 * onPostExecute then hands that object, or null, to onResult on the main thread.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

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
		Map<String, String> form = new HashMap<String, String>();
		// site_id and session are put first, so a subclass pair with the same name replaces them.
		form.put("site_id", Contact.CID);
		form.put("session", PropertyManager.getInstance().getSessionID());
		// Pairs start at index 1 in steps of two, a name without a trailing value is dropped, and
		// null values are sent as "". For example, {"/x","id","5","page"} posts only id=5 plus the
		// two fixed fields.
		for (int i = 1; i + 1 < r.length; i += 2) {
			form.put(r[i], r[i + 1] == null ? "" : r[i + 1]);
		}
		try {
			// Any exception, whether from the network or from a non-JSON body, becomes null, which
			// code reports as 0.
			return new JSONObject(new HttpProxy().httpPostContent(UrlHold.ROOT_URL + r[0], form));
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
		// optInt gives 0 when result is missing or not numeric, the same as a network error.
		return j == null ? 0 : j.optInt("result");
	}
}
