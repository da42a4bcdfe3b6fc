/*
 * Covers app start: the printed first screen with its five tabs and the guide over them, the
 * guide's three pages, auto-login at start, and a tab's stack of screens. Each tab hosts its
 * screens as child activities whose windows hang under the tab's own decor view; rootOf checks
 * this by climbing view parents. The stacked screen is popped both by its left button and by the
 * back key.
 */
package cn.ixritia.mmi.online.apk4346;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.ui.activity.AboutComActivity;
import cn.ixritia.mmi.online.apk4346.ui.main.GuideActivity;
import cn.ixritia.mmi.online.apk4346.ui.main.TabMore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void startPrintsFiveTabsWithTheGuideOverThem() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is written and read as UTF-8, so the Chinese tab labels compare exactly.
		AppStart.printFirstScreen(new PrintStream(out, true, "UTF-8"));
		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("== MainActivity ==\n") && text.contains("  首页\n  优惠\n  购物车\n  关于我们\n  更多\n"));
		assertTrue(text, text.contains("== shown over it: GuideActivity ==\n  引导页 1 / 3\n  下一页\n"));
		AppContext ctx = AppContext.getInstance();
		assertTrue(ctx.tabFirst != null && ctx.tabForth != null && ctx.tabMore != null && ctx.mainActivity != null);
		// The image prefix is the stub server's URL plus /img/, which shows the start-up config
		// came from that server.
		assertEquals(server.url() + "/img/", PropertyManager.getInstance().getImagePre());
		assertEquals(10.0, PropertyManager.getInstance().getSystemConfig().trafficPay, 0);

		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Three clicks on the next button pass the three guide pages; after the last one the guide
		// finishes and is marked as not to be shown again.
		for (int i = 0; i < 3; i++) {
			click(guide.findViewById(R.id.guide_next));
		}
		assertTrue(guide.isFinishing());
		assertFalse(PropertyManager.getInstance().canShowGuide());
	}

	@Test
	public void savedAutoLoginLogsInAgainAtStart() throws Exception {
		PropertyManager.getInstance().saveAutoLogin(true, "13800000000", "123456");
		resetStatics();
		app.onCreate();
		waitFor(() -> AppContext.getInstance().isLogin());
		assertEquals("小明", PropertyManager.getInstance().getNickname());
	}

	@Test
	public void aTabStacksItsScreensAndBackReturnsToTheFirst() throws Exception {
		launch();
		TabMore tab = AppContext.getInstance().tabMore;
		Activity first = tab.getScreen(0);
		// Pushes a second screen on the More tab's stack; the first screen hides its left button
		// and the pushed one shows it.
		tab.startActivityInLayout(AboutComActivity.class, 4);
		Activity second = tab.getScreen(1);
		assertEquals(View.GONE, first.findViewById(R.id.btn_left).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.btn_left).getVisibility());
		// The pushed screen's views must sit under the tab's window, with the tab as its parent
		// activity.
		assertSame(tab.getWindow().getDecorView(), rootOf(second.getWindow().getDecorView()));
		assertSame(tab, second.getParent());

		click(second.findViewById(R.id.btn_left));
		// After the left button, slot 1 of the stack is empty, the popped screen is destroyed, and
		// the first screen's views are back under the tab window.
		assertNull(tab.getScreen(1));
		assertTrue(second.isDestroyed());
		assertSame(tab.getWindow().getDecorView(), rootOf(first.getWindow().getDecorView()));
		tab.startActivityInLayout(AboutComActivity.class, 4);
		tab.getScreen(1).onBackPressed(); // the back key pops the tab's stack too
		assertNull(tab.getScreen(1));
	}

	/**
	 * Climbs getParent while it is a View and returns the topmost View; the parent above that is
	 * not a View, or is null.
	 */
	private static View rootOf(View v) {
		while (v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v;
	}
}
