/*
 * Checks the app's About tab against the shop stub server. The test opens the tab, waits for the
 * company data, and checks the web and address links. It then opens the chat screen from the title
 * button and waits for the chat stub to report an active session. At the end it closes the chat
 * and stops the chat stub, so later tests start with the chat SDK offline.
 */
package cn.ixritia.mmi.online.apk4346;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.model.CompanyInfoModel;
import cn.ixritia.mmi.online.apk4346.ui.activity.MyMapActivity;

import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.ChatServers;
import com.weldazo.sdk.qplus.api.InnerAPIFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AppStart;
import stubs.cs.CsServers;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestSupport {

	@Test
	public void aboutTabShowsTheCompanyFromTheShopServer() throws Exception {
		// Starts the chat stubs before the app launches, so the chat screen later has a server to
		// reach.
		CsServers cs = ChatServers.start();
		Activity main = launch();
		// After the click on view id 4, the About screen is read as tabForth's first screen.
		click(main.findViewById(4));
		Activity about = AppContext.getInstance().tabForth.getScreen(0);
		View screen = about.getWindow().getDecorView();
		// The company name appears only once the shop stub's data has loaded and been shown.
		waitFor(() -> AppStart.visibleTexts(screen).contains("示例商贸有限公司"));
		List<String> texts = AppStart.visibleTexts(screen);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("关于我们", "本公司经营日用百货, 提供在线购物和送货上门服务。",
				"网站地址", "shop.example.com", "公司地址", "示例市人民路 100 号", "联系电话", "010-12345678",
				"手机号码", "13900000000", "电子邮件", "service@example.com")));

		click(screen.findViewWithTag("web")); // kept without a scheme: opened as http
		assertEquals("http://shop.example.com", shadowOf(about).getNextStartedActivity().getDataString());
		click(screen.findViewWithTag("address"));
		// The address link opens MyMapActivity and carries the whole CompanyInfoModel as the
		// "baseModel" extra.
		Intent map = shadowOf(about).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("示例市人民路 100 号", ((CompanyInfoModel) map.getSerializableExtra("baseModel")).company_address);

		click(about.findViewById(R.id.btn_right));
		// The chat intent is read from the application's shadow, because that is where the started
		// activity is recorded.
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ClientChatActivity.class.getName(), chat.getComponent().getClassName());
		// Robolectric does not start the recorded activity by itself, so the test builds it from
		// the intent.
		ActivityController<ClientChatActivity> chatScreen = Robolectric.buildActivity(ClientChatActivity.class, chat).setup();
		View chatView = chatScreen.get().getWindow().getDecorView();
		waitFor(() -> AppStart.visibleTexts(chatView).contains("在线客服对话中"));

		// leaves the chat SDK's singletons offline for the tests after this one
		chatScreen.pause().stop().destroy();
		cs.stop();
		// Offline is only reached once both the screen is destroyed and the stub is stopped.
		waitFor(() -> !InnerAPIFactory.getInnerAPI().isOnline());
	}
}
