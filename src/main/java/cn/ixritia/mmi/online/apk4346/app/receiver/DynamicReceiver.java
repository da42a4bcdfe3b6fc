/*
 * Checks for new messages each time the MSG_ACTION broadcast arrives, but only while a session id
 * is stored. The receiver must be registered with register and released with unRegisterReceiver on
 * the same context. Each broadcast starts a MessageTask, which posts the site id and session to
 * the new-messages endpoint in the background. Back on the main thread, it posts one notification
 * per returned message if the notification setting allows it. A failed request, or a result other
 * than 1, posts nothing.
 */
package cn.ixritia.mmi.online.apk4346.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.ui.main.MainActivity;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要功能:动态注册的广播接收器。收到 AppContext.MSG_ACTION (定时器每 30 秒一次) 时取登录用户的新消息,
 * 设置允许时 (PropertyManager.showMsgNotification) 每条消息发一个通知
 */
public class DynamicReceiver extends BroadcastReceiver {

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(AppContext.MSG_ACTION));
	}

	public void unRegisterReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String session = PropertyManager.getInstance().getSessionID();
		// An empty session id skips the request entirely.
		if (session.length() > 0) {
			// The application context is passed instead of the receiving context, because the task
			// keeps running after onReceive returns.
			new MessageTask(context.getApplicationContext()).execute(session);
		}
	}

	/** 后台取新消息, 回到主线程发通知 */
	private static class MessageTask extends AsyncTask<String, Void, JSONArray> {
		private final Context context;

		MessageTask(Context context) {
			this.context = context;
		}

		@Override
		protected JSONArray doInBackground(String... session) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("site_id", Contact.CID);
				params.put("session", session[0]);
				JSONObject j = new JSONObject(new HttpProxy().httpPostContent(UrlHold.ROOT_URL + UrlHold.NEW_MESSAGES, params));
				// Only result 1 yields the list; null makes onPostExecute return without posting.
				return j.getInt("result") == 1 ? j.getJSONArray("list") : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray list) {
			// The notification setting is read after the request finishes, so turning it off while
			// a request is running still suppresses that batch.
			if (list == null || !PropertyManager.getInstance().showMsgNotification()) {
				return;
			}
			for (int i = 0; i < list.length(); i++) {
				postNotification(context, list.optJSONObject(i));
			}
		}
	}

	private static void postNotification(Context context, JSONObject msg) {
		// Every notification opens MainActivity through the same request code 0.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(msg.optString("title"))
				.setContentText(msg.optString("content"))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message id is used as the notification id, so a repeated id replaces the earlier
		// notification; messages without an id all share id 0 and replace each other.
		nm.notify(msg.optInt("id"), n);
	}
}
