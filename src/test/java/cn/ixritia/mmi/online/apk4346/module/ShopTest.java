/*
 * Runs the shop's user flows end to end: goods and coupon lists, goods detail, cart editing,
 * single and multi-item orders with address picking, payment, the my-orders pages, and re-login
 * after an expired session. Each test clears the app's static instances, starts a fresh
 * ShopServer, sets the shop.url system property to its address, re-runs the application's onCreate
 * and logs in before building MainActivity. The helpers drive the UI by clicks, row taps and long
 * presses, idling the main looper so posted work runs. waitFor polls in real time for results that
 * background tasks post back.
 */
package cn.ixritia.mmi.online.apk4346.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billing.Billing;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.app.TimerManager;
import cn.ixritia.mmi.online.apk4346.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk4346.module.order.MyOrders;
import cn.ixritia.mmi.online.apk4346.module.order.OrderDetial;
import cn.ixritia.mmi.online.apk4346.module.order.OrderSuccess;
import cn.ixritia.mmi.online.apk4346.module.order.SelectInfo;
import cn.ixritia.mmi.online.apk4346.module.order.SubmitMoreOrder;
import cn.ixritia.mmi.online.apk4346.module.order.SubmitOrder;
import cn.ixritia.mmi.online.apk4346.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk4346.ui.activity.Pay;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.apk4346.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk4346.ui.main.MainActivity;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopServer;

/** The shopping jobs from the launcher, logged in as the seeded user, against the shop stub on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The stub server for the current test; it is set to null once resetStatics has stopped it, so
	 * a second call skips the stop.
	 */
	private ShopServer server;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// Statics are cleared first so that onCreate builds fresh instances, and the property is
		// set before onCreate runs.
		resetStatics();
		server = ShopServer.start(0);
		System.setProperty("shop.url", server.url());
		RuntimeEnvironment.getApplication().onCreate();
		// A non-null image prefix marks the start-up config as loaded.
		waitFor(() -> PropertyManager.getInstance().getImagePre() != null);
		// A null return from LoginDialog.login is taken as success; the login flag is then set by
		// hand, because no dialog is shown here.
		assertNull(LoginDialog.login("13800000000", "123456"));
		AppContext.getInstance().setLogin(true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void resetStatics() throws Exception {
		Billing.setPaid(false);
		for (Class<?> c : new Class<?>[] { AppContext.class, PropertyManager.class, TimerManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only fields typed as their own class are touched; set(null, null) relies on them
				// being static.
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition, then sleeps 20 ms and idles the main looper, so callbacks posted
		// by background work get delivered. It fails with "timed out" after 10 seconds of real
		// time.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void click(View v) {
		// performClick must report a handled click; idling afterwards lets work posted by the
		// click run before the next step.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next activity of this class the app started (others skipped). */
	static Intent next(Class<?> c) throws InterruptedException {
		// The one-element array lets the lambda hand the matching intent out of waitFor.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(c.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static <T extends Activity> T open(Class<T> c) throws InterruptedException {
		// The activity is built from the intent the app itself started, so it sees the extras the
		// app put there.
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	static ListAdapter loaded(Activity a, int listId, int count) throws InterruptedException {
		ListView lv = (ListView) a.findViewById(listId);
		// Returns once there is an adapter with at least count rows; a count of 0 only waits for
		// an adapter.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= count);
		return lv.getAdapter();
	}

	static void tapRow(ListView lv, int position) {
		// The row view is made fresh from the adapter, so the list need not be laid out before the
		// tap.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on a row past the long-press time and lifts it; the activity this started, if any. */
	static Intent longPress(ListView lv, int row) {
		// Empties the started-activity queue first, so an intent returned at the end can only come
		// from this press.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// getChildAt counts laid-out visible children, so the row must already be on screen.
		View v = lv.getChildAt(row);
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper clock is advanced past tap timeout plus long-press timeout plus 100 ms; with
		// timeouts of 100 and 400 ms, for example, it moves 600 ms.
		long hold = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Activity tabScreen(int tab) {
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(tab + 1);
		shadowOf(Looper.getMainLooper()).idle();
		return AppContext.getInstance().getTab(tab).getScreen(0);
	}

	/** Opens goods at this row of tab 1, then its SelectInfo by "add to cart" or "buy now". */
	private SelectInfo select(int row, int button) throws Exception {
		// Needs at least four goods rows before tapping, and waits for the detail's buy bar to
		// show before clicking the button.
		Activity list = tabScreen(0);
		loaded(list, R.id.goods_list, 4);
		tapRow((ListView) list.findViewById(R.id.goods_list), row);
		Goods_Detial detail = open(Goods_Detial.class);
		waitFor(() -> detail.findViewById(R.id.buy_layout).getVisibility() == View.VISIBLE);
		click(detail, button);
		return open(SelectInfo.class);
	}

	private static void fill(Activity addr, int... ids) {
		for (int id : ids) {
			((EditText) addr.findViewById(id)).setText("x" + id);
		}
	}

	/** From an order screen: the address row opens MyAddressActivity in pick mode; add one (refused with a field empty) and pick it. */
	private void addAndPickAddress(Activity order) throws Exception {
		click(order, R.id.costumer_address_and_tel_layout);
		// The address screen is built from the very intent the order screen started for a result,
		// so its pick-mode extras carry over.
		Intent pickIntent = shadowOf(order).getNextStartedActivityForResult().intent;
		MyAddressActivity addr = Robolectric.buildActivity(MyAddressActivity.class, pickIntent).setup().get();
		fill(addr, R.id.linker, R.id.phone, R.id.area, R.id.address);
		// Postcode is still empty here, so this first add must be refused with shop_address_empty.
		click(addr, R.id.add_address);
		assertEquals(addr.getString(R.string.shop_address_empty), ShadowToast.getTextOfLatestToast());
		((EditText) addr.findViewById(R.id.postcode)).setText("100080");
		click(addr, R.id.add_address);
		ListView list = (ListView) addr.findViewById(R.id.address_list);
		loaded(addr, R.id.address_list, 1);
		// The newly added address is listed first and marked as default.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("[默认] x"));
		tapRow(list, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(addr).getResultCode());
		// The two activities were built separately, so the picked result is handed to the order
		// screen with receiveResult.
		shadowOf(order).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
		assertTrue(text(order, R.id.customer_addr_tel).contains("100080"));
	}

	@Test
	public void goodsAndCouponListsShowPricesAndEndDates() throws Exception {
		Activity goods = tabScreen(0);
		ListView lv = (ListView) goods.findViewById(R.id.goods_list);
		loaded(goods, R.id.goods_list, 4);
		View mug = lv.getAdapter().getView(1, null, lv);
		CharSequence old = ((TextView) mug.findViewById(R.id.first_price_value)).getText();
		// The old price carries exactly one StrikethroughSpan; the current price below it is
		// plain.
		assertEquals("99.00元", old.toString());
		assertEquals(1, ((Spanned) old).getSpans(0, old.length(), StrikethroughSpan.class).length);
		assertEquals("79.50元", ((TextView) mug.findViewById(R.id.now_price_value)).getText().toString());

		Activity coupons = tabScreen(1);
		ListView cl = (ListView) coupons.findViewById(R.id.goods_list);
		loaded(coupons, R.id.goods_list, 3);
		assertEquals("截止日期:2030-09-30", ((TextView) cl.getAdapter().getView(0, null, cl).findViewById(R.id.timp_tip)).getText());
		// Row 2's end-time icon is visible; this is the coupon that later shows no buy bar.
		assertEquals(View.VISIBLE, cl.getAdapter().getView(2, null, cl).findViewById(R.id.end_time_icon).getVisibility());
		tapRow(cl, 0);
		Goods_Detial coupon = open(Goods_Detial.class);
		waitFor(() -> coupon.findViewById(R.id.goods_desc) != null && text(coupon, R.id.goods_desc).length() > 0);
		assertEquals("满100减10", text(coupon, R.id.goods_name));
		assertEquals("订单满100元减10元\n截止日期:2030-09-30", text(coupon, R.id.goods_desc));
		waitFor(() -> coupon.findViewById(R.id.buy_layout).getVisibility() == View.VISIBLE);
		click(coupon, R.id.add_to_cart); // a coupon goes in the cart and is ordered like goods
		click(open(SelectInfo.class), R.id.add_to_shopping_car_btn);
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.shop_added_to_cart)));
		Activity cart = tabScreen(2);
		ListView rows = (ListView) cart.findViewById(R.id.listView1);
		loaded(cart, R.id.listView1, 1);
		assertEquals("满100减10", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_text)).getText());
		// buy_now on the same coupon detail, still open, leads through SelectInfo to SubmitOrder.
		click(coupon, R.id.buy_now);
		click(open(SelectInfo.class), R.id.add_to_shopping_car_btn);
		SubmitOrder order = open(SubmitOrder.class);
		addAndPickAddress(order);
		click(order, R.id.submit_order);
		assertEquals("订单总价:10.0", text(open(OrderSuccess.class), R.id.total_money));

		tapRow(cl, 2); // 春季特卖 is over: no buy bar
		Goods_Detial over = open(Goods_Detial.class);
		waitFor(() -> over.findViewById(R.id.goods_desc) != null && text(over, R.id.goods_desc).length() > 0);
		assertEquals(View.GONE, over.findViewById(R.id.buy_layout).getVisibility());
	}

	@Test
	public void detailAddsToCartAndCartEditsDeletesAndOrdersWithNewAddress() throws Exception {
		Activity list = tabScreen(0);
		loaded(list, R.id.goods_list, 4);
		tapRow((ListView) list.findViewById(R.id.goods_list), 0);
		Goods_Detial detail = open(Goods_Detial.class);
		waitFor(() -> detail.findViewById(R.id.buy_layout).getVisibility() == View.VISIBLE);
		Gallery gallery = (Gallery) ((FrameLayout) detail.findViewById(R.id.gallery_layout)).getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1 + 2, loaded(detail, R.id.consult_list, 3).getCount()); // header + two questions

		click(detail, R.id.add_to_cart);
		SelectInfo select = open(SelectInfo.class);
		click(select, R.id.add_to_shopping_car_btn);
		// SelectInfo finishes once the goods are added.
		waitFor(select::isFinishing);
		Activity cart = tabScreen(2);
		ListView cl = (ListView) cart.findViewById(R.id.listView1);
		loaded(cart, R.id.listView1, 1);
		assertEquals(View.VISIBLE, cl.getVisibility()); // the cart was empty when the tabs started
		SelectInfo notebook = select(2, R.id.add_to_cart); // limit 0: no cap
		click(notebook, R.id.add_to_shopping_car_btn);
		waitFor(notebook::isFinishing);
		tabScreen(2);
		loaded(cart, R.id.listView1, 2);
		// Goods 0 once plus one notebook make 71.8; the two pluses add 25.6, so the notebook costs
		// 12.8 each.
		assertEquals("合计:71.8元", text(cart, R.id.total_money));
		click(cart, R.id.btn_right); // edit
		// Each view is made fresh from the adapter, so both plus clicks hit the current row 1.
		click(cl.getAdapter().getView(1, null, cl).findViewById(R.id.count_plus));
		click(cl.getAdapter().getView(1, null, cl).findViewById(R.id.count_plus));
		click(cart, R.id.btn_right); // confirm
		click(cart, R.id.btn_right); // edit again: the count stays
		click(cart, R.id.btn_right);
		// 71.8 + 2 × 12.8 = 97.4 over 1 + 3 = 4 items.
		assertEquals("合计:97.4元", text(cart, R.id.total_money));
		assertEquals("共4件", text(cart, R.id.total_goods_type_count));
		// Edit mode again, so each row shows its delete button.
		click(cart, R.id.btn_right);
		click(cl.getAdapter().getView(0, null, cl).findViewById(R.id.to_delete));
		waitFor(() -> cl.getAdapter().getCount() == 1);
		// With row 0 deleted, 3 × 12.8 = 38.4 remains.
		assertEquals("合计:38.4元", text(cart, R.id.total_money));

		click(cart, R.id.to_order);
		SubmitMoreOrder order = open(SubmitMoreOrder.class);
		click(order, R.id.submit_order);
		// With no address picked, the submit is refused with no_post_address.
		assertEquals(order.getString(R.string.no_post_address), ShadowToast.getTextOfLatestToast());
		addAndPickAddress(order);
		AppContext.getInstance().getSystemConfig().trafficPay = 3; // the server's freight is 10: refused, and taken
		click(order, R.id.submit_order);
		waitFor(() -> ShadowToast.showedToast("error:运费已调整为 10.00"));
		// The refusal updates the shown freight to the server's 10.0, so the second submit goes
		// through.
		assertTrue(text(order, R.id.traffic_price).contains("10.0"));
		click(order, R.id.submit_order);
		OrderSuccess done = open(OrderSuccess.class);
		// 48.4 is the 38.4 of goods plus the 10.0 freight.
		assertEquals("订单总价:48.4", text(done, R.id.total_money));
		// Count 0 only waits for the cart list to have an adapter again.
		loaded(tabScreen(2), R.id.listView1, 0);
	}

	@Test
	public void longPressOnACartOrOrderRowOnlyAsksToDelete() throws Exception {
		// Rows 0 and 2 of the goods list are added to the cart one after the other.
		for (int row : new int[] { 0, 2 }) {
			SelectInfo select = select(row, R.id.add_to_cart);
			click(select, R.id.add_to_shopping_car_btn);
			waitFor(select::isFinishing);
		}
		Activity cart = tabScreen(2);
		ListView cl = (ListView) cart.findViewById(R.id.listView1);
		loaded(cart, R.id.listView1, 2);
		// A long press needs laid-out children, not only adapter rows.
		waitFor(() -> cl.getChildCount() == 2);
		assertNull(longPress(cl, 0)); // no goods detail besides the delete dialog
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(cart, R.id.to_order);
		SubmitMoreOrder order = open(SubmitMoreOrder.class);
		ListView ol = (ListView) order.findViewById(R.id.goods_list);
		waitFor(() -> ol.getChildCount() == 2);
		// The order screen's goods list behaves the same: no started activity, only a dialog.
		assertNull(longPress(ol, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void buyNowCapsCountRefusesNoAddressAndPayAnswersUnpaid() throws Exception {
		SelectInfo notebook = select(2, R.id.buy_now); // limit 0: no cap
		click(notebook, R.id.add_to_shopping_car_btn);
		SubmitOrder three = open(SubmitOrder.class);
		((EditText) three.findViewById(R.id.goods_count_input)).setText("3");
		// Three notebooks: 3 × 12.8 = 38.4 of goods, plus 10 freight, gives 48.4.
		assertEquals("商品总价:38.4元", text(three, R.id.total_price));
		assertEquals("订单总价:48.4元", text(three, R.id.order_total_price));

		SelectInfo select = select(3, R.id.buy_now); // desk lamp, limit 2
		click(select, R.id.add_to_shopping_car_btn);
		SubmitOrder order = open(SubmitOrder.class);
		((EditText) order.findViewById(R.id.goods_count_input)).setText("5");
		// Typing 5 is cut back to the lamp's limit of 2.
		assertEquals("2", text(order, R.id.goods_count_input));
		assertEquals("订单总价:250.0元", text(order, R.id.order_total_price));
		click(order, R.id.submit_order);
		assertEquals(order.getString(R.string.no_post_address), ShadowToast.getTextOfLatestToast());

		addAndPickAddress(order);
		((RadioGroup) order.findViewById(R.id.pay_type)).check(R.id.type_1);
		click(order, R.id.submit_order);
		Pay pay = open(Pay.class);
		click(pay, R.id.pay_btn);
		// While Billing reports unpaid, the pay button leaves the state at shop_pay_unpaid.
		assertEquals(pay.getString(R.string.shop_pay_unpaid), text(pay, R.id.pay_state));
		Billing.setPaid(true); // the server takes the payment only while the order is still unpaid
		click(pay, R.id.pay_btn);
		waitFor(() -> text(pay, R.id.pay_state).equals(pay.getString(R.string.shop_pay_done)));
	}

	@Test
	public void myOrdersPagesTabsDetailAndCancel() throws Exception {
		click(tabScreen(4), R.id.more_my_orders);
		MyOrders orders = open(MyOrders.class);
		RelativeLayout content = (RelativeLayout) orders.findViewById(R.id.main_layout);
		// The order list is added to main_layout once the first page arrives, so the test waits
		// for it to show up as child 0.
		waitFor(() -> content.getChildAt(0) instanceof ListView);
		ListView lv = (ListView) content.getChildAt(0);
		assertEquals(20, lv.getAdapter().getCount());
		// Reports rows 15 to 19 of 20 as visible, then an idle scroll state, which asks for the
		// next page; it brings 2 more, making 22.
		shadowOf(lv).getOnScrollListener().onScroll(lv, 15, 5, 20);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		waitFor(() -> lv.getAdapter().getCount() == 22);
		click(orders, R.id.canceled);
		// The same ListView is reused for the canceled tab, now holding its 2 orders.
		waitFor(() -> content.getChildAt(0) == lv && lv.getAdapter().getCount() == 2);
		click(orders, R.id.done);
		waitFor(() -> lv.getAdapter().getCount() == 1);

		click(orders, R.id.checking);
		tapRow(lv, 0);
		// OrderDetial is started for a result, then built from that intent here.
		Intent detailIntent = shadowOf(orders).getNextStartedActivityForResult().intent;
		OrderDetial detail = Robolectric.buildActivity(OrderDetial.class, detailIntent).setup().get();
		waitFor(() -> detail.findViewById(R.id.send_address) != null && text(detail, R.id.send_address).contains("1 Test Road"));
		assertEquals(1, ((ListView) detail.findViewById(R.id.items)).getAdapter().getCount());
		click(detail, R.id.cancel_order);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
		waitFor(detail::isFinishing);
		// The detail's result, handed back, takes the canceled order off the list (21 left) and
		// moves it to the canceled tab, which goes from 2 to 3.
		shadowOf(orders).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(21, lv.getAdapter().getCount());
		click(orders, R.id.canceled);
		assertEquals(3, lv.getAdapter().getCount());
	}

	@Test
	public void myOrdersKeepEachTabsOrdersAndTheListAtItsEnd() throws Exception {
		for (String id : new String[] { "1", "5" }) { // tab 0 keeps 20 of its 22 orders: one full page
			Map<String, String> form = new HashMap<String, String>();
			form.put("session", PropertyManager.getInstance().getSessionID());
			form.put("id", id);
			// Cancels orders 1 and 5 through HttpProxy with the logged-in session, before the
			// screen opens.
			new HttpProxy().httpPostContent(server.url() + "/order/cancel.view", form);
		}
		List<Runnable> held = new ArrayList<Runnable>();
		click(tabScreen(4), R.id.more_my_orders);
		// From here AsyncTasks are only queued in held, so tab 0's first page request waits.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MyOrders orders = open(MyOrders.class);
		click(orders, R.id.canceled); // before tab 0's first page has come
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // from here a page is asked and posted at once
		held.forEach(Runnable::run); // tab 0's page, then tab 1's
		RelativeLayout content = (RelativeLayout) orders.findViewById(R.id.main_layout);
		waitFor(() -> content.getChildAt(0) instanceof ListView);
		ListView lv = (ListView) content.getChildAt(0);
		// The canceled tab shows its 2 seeded orders plus the two just canceled.
		assertEquals(4, lv.getAdapter().getCount());
		click(orders, R.id.checking);
		// Switching back shows tab 0's own 20 orders, not the canceled tab's page, which arrived
		// later.
		assertEquals(20, lv.getAdapter().getCount());
		waitFor(() -> lv.getChildCount() > 0); // laid out
		shadowOf(lv).getOnScrollListener().onScroll(lv, 15, 5, 20);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0); // page 1 is empty
		shadowOf(Looper.getMainLooper()).idle();
		// The same list is still child 0 of main_layout after the empty page.
		assertEquals(lv, content.getChildAt(0));
	}

	@Test
	public void expiredSessionAsksToLogInAgain() throws Exception {
		click(tabScreen(4), R.id.more_my_address);
		MyAddressActivity addr = open(MyAddressActivity.class);
		// All five fields are filled, postcode included, so this first add succeeds.
		fill(addr, R.id.linker, R.id.phone, R.id.area, R.id.address, R.id.postcode);
		click(addr, R.id.add_address);
		loaded(addr, R.id.address_list, 1);
		// With the session id set to "expired", opening the cart brings up ModuleLoginDialog and
		// the relogin toast.
		PropertyManager.getInstance().storeSessionID("expired", "x", 1);
		tabScreen(2);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		assertEquals(main.getString(R.string.relogin), ShadowToast.getTextOfLatestToast());

		click(tabScreen(4), R.id.more_my_address); // logging in from "my addresses" lists them
		MyAddressActivity again = open(MyAddressActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialogFull);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.login_name)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		click(login.findViewById(R.id.login_ok));
		// After logging in, the address list loads with the address added earlier.
		loaded(again, R.id.address_list, 1);
	}
}
