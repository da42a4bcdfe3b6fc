package cn.ixritia.mmi.online.apk4346;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioGroup;

import java.util.Arrays;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.ui.main.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void launcherShowsFiveTabsAndTheGuide() throws Exception {
		Activity main = launch();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
		assertEquals(Arrays.asList("首页", "优惠", "购物车", "关于我们", "更多"), AppStart.visibleTexts(tabs));
		AppContext ctx = AppContext.getInstance();
		assertTrue(ctx.tabFirst != null && ctx.tabForth != null && ctx.tabMore != null && ctx.mainActivity == main);
		assertEquals(server.url() + "/img/", PropertyManager.getInstance().getImagePre());
		assertEquals(10.0, PropertyManager.getInstance().getSystemConfig().trafficPay, 0);
		assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedAutoLoginLogsInAgainAtStart() throws Exception {
		PropertyManager.getInstance().saveAutoLogin(true, "13800000000", "123456");
		resetStatics();
		app.onCreate();
		waitFor(() -> AppContext.getInstance().isLogin());
		assertEquals("小明", PropertyManager.getInstance().getNickname());
	}
}
