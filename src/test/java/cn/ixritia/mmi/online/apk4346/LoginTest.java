/*
 * Drives login and logout from the More tab's login row through the login dialog, against the test
 * server held by the AppTestSupport superclass. An empty password is refused with a toast and the
 * app stays logged out. A wrong password brings an error toast while the dialog stays open. A
 * right one closes the dialog, swaps the login row for the logout row and saves auto-login, and
 * logging out reverses all three.
 */
package cn.ixritia.mmi.online.apk4346;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	@Test
	public void logInFromMoreHidesTheLoginRowAndLogOutShowsIt() throws Exception {
		Activity main = launch();
		click(main.findViewById(5));
		Activity more = AppContext.getInstance().tabMore.getScreen(0);
		View loginRow = more.findViewById(R.id.more_login);
		View logoutRow = more.findViewById(R.id.more_logout);
		assertEquals(View.VISIBLE, loginRow.getVisibility());

		click(loginRow);
		// The dialog opened by the login row is taken as the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.login_name)).setText("13800000000");
		click(dialog.findViewById(R.id.login_ok));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(AppContext.getInstance().isLogin());

		((EditText) dialog.findViewById(R.id.login_pwd)).setText("wrong");
		click(dialog.findViewById(R.id.login_ok));
		// The wrong-password answer comes back asynchronously, so its toast is waited for rather
		// than asserted at once.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.login_pwd)).setText("123456");
		((CheckBox) dialog.findViewById(R.id.login_auto)).setChecked(true);
		click(dialog.findViewById(R.id.login_ok));
		waitFor(() -> AppContext.getInstance().isLogin());
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, loginRow.getVisibility());
		assertEquals(View.VISIBLE, logoutRow.getVisibility());
		assertTrue(PropertyManager.getInstance().autoLogin());
		// The session id stored on the client must map to user 1 on the server, tying the client's
		// login state to the server's.
		assertEquals(1, server.userOf(PropertyManager.getInstance().getSessionID()));

		click(logoutRow);
		// Logout takes effect at once: login state, auto-login and both rows are checked right
		// after the click, with no wait.
		assertFalse(AppContext.getInstance().isLogin());
		assertFalse(PropertyManager.getInstance().autoLogin());
		assertEquals(View.VISIBLE, loginRow.getVisibility());
		assertEquals(View.GONE, logoutRow.getVisibility());
	}
}
