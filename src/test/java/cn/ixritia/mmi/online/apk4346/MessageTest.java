/*
 * Checks that broadcasting AppContext.MSG_ACTION makes the logged-in app fetch its new shop
 * message and post a notification titled with it. After the More tab's message-notify row is
 * clicked, a second message is still fetched from the server but no second notification appears.
 */
package cn.ixritia.mmi.online.apk4346;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTestSupport {

	@Test
	public void newShopMessageRaisesANotificationUnlessSwitchedOff() throws Exception {
		// Saving auto-login and re-running onCreate on cleared statics makes the app log in by
		// itself, as at a fresh start.
		PropertyManager.getInstance().saveAutoLogin(true, "13800000000", "123456");
		resetStatics();
		app.onCreate();
		Activity main = launch();
		waitFor(() -> AppContext.getInstance().isLogin());
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		server.addMessage(1, "订单已发货", "订单 A001 已发货");
		app.sendBroadcast(new Intent(AppContext.MSG_ACTION));
		waitFor(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("订单已发货", n.extras.getString(Notification.EXTRA_TITLE));

		click(main.findViewById(5));
		click(AppContext.getInstance().tabMore.getScreen(0).findViewById(R.id.more_msg_notify));
		server.addMessage(1, "订单已完成", "订单 A001 已完成");
		app.sendBroadcast(new Intent(AppContext.MSG_ACTION));
		// The server's new-message count for user 1 dropping to zero shows the second message was
		// fetched.
		waitFor(() -> server.newMessageCount(1) == 0);
		// A further half second of real time gives any late notification the chance to appear
		// before the count is checked.
		long settle = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settle);
		assertEquals(1, nm.size());
	}
}
