package stubs.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop server's shopping part (goods, coupons, goods and coupon detail, cart, addresses, orders,
 * cancel, pay), kept in memory and seeded from stubs/data/shop. Answers as every shop call does:
 * result 1 ok, -1 session unknown, 0 failure with msg. Totals, order numbers and states are computed here.
 */
public class ShopOrderApi {

	/** order states: 1 checking, 2 confirmed, 3 shipped, 4 done, 5 cancelled, 6 waiting for payment, 7 paid */
	static final int CHECKING = 1, DONE = 4, CANCELLED = 5, UNPAID = 6, PAID = 7;
	static final int PAGE = 20;

	private final ShopServer server;
	private final JSONArray goods, coupons;
	private final double freight;
	private final List<JSONObject> cart = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>();
	private long nextId = 1;

	/** Reads the seed data and puts the endpoints on the server. */
	public ShopOrderApi(ShopServer server) throws IOException, JSONException {
		this.server = server;
		freight = new JSONObject(server.read("site.json")).getJSONObject("config").optDouble("trafficPay", 0);
		goods = new JSONArray(server.read("goods.json"));
		coupons = new JSONArray(server.read("coupons.json"));
		JSONObject seed = new JSONObject(server.read("orders.json"));
		JSONArray rows = seed.getJSONArray("orders");
		for (int i = 0; i < rows.length(); i++) {
			JSONArray r = rows.getJSONArray(i);
			JSONObject g = goods(r.getLong(2));
			JSONArray items = new JSONArray().put(item(g, price(g), r.getInt(3), ""));
			newOrder(seed.getLong("user"), r.getInt(0), r.getInt(1), 1, "", seed.getJSONObject("consignee"), items,
					freight, r.getString(4));
		}
		on("/goods/list.view", false, (f, u) -> list(f));
		on("/goods/detail.view", false, (f, u) -> detail(f));
		on("/cart/list.view", true, (f, u) -> ok().put("list", cartOf(u)));
		on("/cart/add.view", true, this::cartAdd);
		on("/cart/delete.view", true, this::cartDelete);
		on("/address/list.view", true, (f, u) -> ok().put("list", new JSONArray(addressesOf(u))));
		on("/address/add.view", true, this::addressAdd);
		on("/address/default.view", true, this::addressDefault);
		on("/order/submit.view", true, this::submit);
		on("/order/submitMore.view", true, this::submitMore);
		on("/order/list.view", true, this::orderList);
		on("/order/detail.view", true, (f, u) -> {
			JSONObject o = order(u, f.get("id"));
			return o == null ? fail("没有这个订单") : ok().put("order", o);
		});
		on("/order/cancel.view", true, this::cancel);
		on("/order/pay.view", true, this::pay);
	}

	interface Action {
		JSONObject run(Map<String, String> form, long user) throws Exception;
	}

	/** One endpoint: with {@code login} the form's session must name a user, else result -1. */
	private void on(String path, boolean login, Action a) {
		server.handle(path, r -> {
			long u = server.userOf(r.get("session"));
			if (login && u < 0) {
				return ShopServer.expired();
			}
			synchronized (ShopOrderApi.this) {
				return a.run(r.form, u);
			}
		});
	}

	private static JSONObject ok() throws JSONException {
		return ShopServer.ok();
	}

	/** A refusal; it carries the current freight, which the order screens take. */
	private JSONObject fail(String msg) throws JSONException {
		return ShopServer.fail(msg).put("freight", freight);
	}

	private static String money(double d) {
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// ---- goods and coupons

	/** Goods or a coupon: the cart and orders take both. */
	private JSONObject goods(long id) {
		JSONObject g = find(goods, id);
		return g != null ? g : find(coupons, id);
	}

	private static JSONObject find(JSONArray src, long id) {
		for (int i = 0; i < src.length(); i++) {
			if (src.optJSONObject(i).optLong("id") == id) {
				return src.optJSONObject(i);
			}
		}
		return null;
	}

	/** The price a buyer pays: oldPrice for type 0, price for discounted goods. */
	private static double price(JSONObject g) {
		return Double.parseDouble(g.optInt("type") == 0 ? g.optString("oldPrice") : g.optString("price"));
	}

	private static boolean over(JSONObject g) {
		return g.optString("endTime").compareTo(now("yyyy-MM-dd HH:mm:ss")) < 0;
	}

	/** The list fields of a goods item, with isOver computed from its end time. */
	private static JSONObject summary(JSONObject g) throws JSONException {
		JSONObject s = new JSONObject();
		for (String k : new String[] { "id", "name", "detailImg", "type", "oldPrice", "price", "endTime", "desc", "limit" }) {
			s.putOpt(k, g.opt(k));
		}
		return s.put("isOver", over(g) ? 1 : 0);
	}

	private JSONObject list(Map<String, String> f) throws JSONException {
		JSONArray src = "1".equals(f.get("kind")) ? coupons : goods, out = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			out.put(summary(src.getJSONObject(i)));
		}
		return ok().put("list", out);
	}

	private JSONObject detail(Map<String, String> f) throws JSONException {
		long id = Long.parseLong(f.get("id"));
		JSONObject g = find(goods, id);
		if (g == null) {
			JSONObject c = find(coupons, id);
			if (c == null) {
				return fail("没有这个商品");
			}
			// a coupon: its picture, and its description with its end date
			return ok().put("goods", summary(c)).put("pics", new JSONArray().put(c.optString("detailImg")))
					.put("content", c.optString("desc") + "\n截止日期:" + c.optString("endTime").split(" ")[0]);
		}
		return ok().put("goods", summary(g)).put("attr", g.optJSONArray("attr")).put("pics", g.optJSONArray("pics"))
				.put("content", g.optString("content")).put("questions", g.optJSONArray("questions"));
	}

	// ---- cart

	private JSONArray cartOf(long u) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : cart) {
			if (c.getLong("user") == u) {
				out.put(new JSONObject(c.toString()).put("goods", summary(goods(c.getLong("goods_id")))));
			}
		}
		return out;
	}

	private JSONObject cartAdd(Map<String, String> f, long u) throws JSONException {
		JSONObject g = goods(Long.parseLong(f.get("goods_id")));
		int n = Integer.parseInt(f.get("count"));
		if (g == null || over(g)) {
			return fail("商品已下架或已过期");
		}
		String atts = f.get("atts");
		for (JSONObject c : cart) {
			if (c.getLong("user") == u && c.getLong("goods_id") == g.getLong("id") && c.getString("atts_name").equals(atts)) {
				c.put("count", c.getInt("count") + n);
				return ok().put("id", c.getLong("id"));
			}
		}
		long id = nextId++;
		cart.add(new JSONObject().put("id", id).put("user", u).put("goods_id", g.getLong("id"))
				.put("name", g.getString("name")).put("count", n).put("atts_name", atts));
		return ok().put("id", id);
	}

	private JSONObject cartDelete(Map<String, String> f, long u) throws JSONException {
		JSONObject c = cartEntry(u, f.get("id"));
		if (c == null) {
			return fail("购物车中没有这一项");
		}
		cart.remove(c);
		return ok();
	}

	private JSONObject cartEntry(long u, String id) throws JSONException {
		for (JSONObject c : cart) {
			if (c.getLong("user") == u && String.valueOf(c.getLong("id")).equals(id)) {
				return c;
			}
		}
		return null;
	}

	// ---- addresses

	private List<JSONObject> addressesOf(long u) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : addresses) {
			if (a.getLong("user_id") == u) {
				out.add(a);
			}
		}
		return out;
	}

	private JSONObject address(long u, String id) throws JSONException {
		for (JSONObject a : addressesOf(u)) {
			if (String.valueOf(a.getInt("id")).equals(id)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject addressAdd(Map<String, String> f, long u) throws JSONException {
		JSONObject a = new JSONObject().put("id", nextId++).put("user_id", u);
		for (String k : new String[] { "linker", "phone", "area", "address", "postcode" }) {
			String v = f.get(k);
			if (v == null || v.trim().isEmpty()) {
				return fail(k + " 不能为空");
			}
			a.put(k, v.trim());
		}
		a.put("is_default", addressesOf(u).isEmpty() ? 1 : 0);
		addresses.add(a);
		return ok().put("address", a);
	}

	private JSONObject addressDefault(Map<String, String> f, long u) throws JSONException {
		JSONObject chosen = address(u, f.get("id"));
		if (chosen == null) {
			return fail("没有这个地址");
		}
		for (JSONObject a : addressesOf(u)) {
			a.put("is_default", a == chosen ? 1 : 0);
		}
		return ok().put("address", chosen);
	}

	// ---- orders

	private static JSONObject item(JSONObject g, double price, int count, String atts) throws JSONException {
		return new JSONObject().put("goods", summary(g)).put("price", money(price)).put("count", count).put("atts", atts);
	}

	private JSONObject newOrder(long u, int state, int buyType, int time, String mark, JSONObject addr, JSONArray items,
			double freight, String created) throws JSONException {
		long id = nextId++;
		int count = 0;
		double total = freight;
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			count += it.getInt("count");
			total += it.getInt("count") * it.getDouble("price");
		}
		JSONObject o = new JSONObject().put("id", id).put("order_id", id).put("user", u)
				.put("orderIndex", created.substring(0, 10).replace("-", "") + String.format("%04d", id))
				.put("createTime", created).put("goodsCount", count).put("totalMoney", money(total))
				.put("buyType", buyType).put("state", state).put("delivery_time", time).put("mark", mark)
				.put("consignee", addr.optString("linker")).put("address", addr.optString("area") + " " + addr.optString("address"))
				.put("telphone", addr.optString("phone")).put("postcode", addr.optString("postcode"))
				.put("express", "").put("expressNo", "").put("products", items);
		orders.add(o);
		return o;
	}

	private JSONObject order(long u, String id) throws JSONException {
		for (JSONObject o : orders) {
			if (o.getLong("user") == u && String.valueOf(o.getLong("id")).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Checks shared by both submits; null when the order may be made. */
	private JSONObject refuse(Map<String, String> f, long u) throws JSONException {
		if (address(u, f.get("address_id")) == null) {
			return fail("请选择收货地址");
		}
		if (Math.abs(Double.parseDouble(f.get("freight")) - freight) > 0.001) {
			return fail("运费已调整为 " + money(freight));
		}
		if (!"0".equals(f.get("pay")) && !"1".equals(f.get("pay"))) {
			return fail("未知的支付方式");
		}
		return null;
	}

	private JSONObject placed(long u, JSONObject o) throws JSONException {
		server.addMessage(u, "订单已提交", "订单 " + o.getString("orderIndex") + " 已提交, 金额 " + o.getString("totalMoney"));
		return ok().put("id", o.getLong("id")).put("orderIndex", o.getString("orderIndex"))
				.put("money", o.getDouble("totalMoney"));
	}

	private static int time(String t) {
		return t == null || t.isEmpty() ? 0 : Integer.parseInt(t);
	}

	/** One goods bought now: price, count, atts, goods_id, time, mark, address_id, freight, pay. */
	private JSONObject submit(Map<String, String> f, long u) throws JSONException {
		JSONObject no = refuse(f, u);
		if (no != null) {
			return no;
		}
		JSONObject g = goods(Long.parseLong(f.get("goods_id")));
		int count = Integer.parseInt(f.get("count"));
		if (g == null || over(g)) {
			return fail("商品已下架或已过期");
		}
		if (count < 1 || g.getInt("limit") > 1 && count > g.getInt("limit")) {
			return fail("数量须为 1 到 " + g.getInt("limit"));
		}
		if (Math.abs(Double.parseDouble(f.get("price")) - price(g)) > 0.001) {
			return fail("价格已调整为 " + money(price(g)));
		}
		String atts = "null".equals(f.get("atts")) ? "" : f.get("atts");
		int pay = Integer.parseInt(f.get("pay"));
		return placed(u, newOrder(u, pay == 0 ? UNPAID : CHECKING, pay, time(f.get("time")), f.get("mark"),
				address(u, f.get("address_id")), new JSONArray().put(item(g, price(g), count, atts)), freight,
				now("yyyy-MM-dd HH:mm:ss")));
	}

	/** Cart entries ordered together: ids, time, mark, address_id, freight, counts, total (goods only), pay. */
	private JSONObject submitMore(Map<String, String> f, long u) throws JSONException {
		JSONObject no = refuse(f, u);
		if (no != null) {
			return no;
		}
		String[] ids = f.get("ids").split(","), counts = f.get("counts").split(",");
		if (ids.length != counts.length) {
			return fail("商品与数量不符");
		}
		JSONArray items = new JSONArray();
		List<JSONObject> used = new ArrayList<>();
		double sum = 0;
		for (int i = 0; i < ids.length; i++) {
			JSONObject c = cartEntry(u, ids[i]);
			JSONObject g = c == null ? null : goods(c.getLong("goods_id"));
			if (g == null || over(g)) {
				return fail("购物车第 " + ids[i] + " 项不能下单");
			}
			int n = Integer.parseInt(counts[i]);
			if (n < 1 || g.getInt("limit") > 1 && n > g.getInt("limit")) {
				return fail(g.getString("name") + ": 数量须为 1 到 " + g.getInt("limit"));
			}
			items.put(item(g, price(g), n, c.getString("atts_name")));
			used.add(c);
			sum += n * price(g);
		}
		if (Math.abs(Double.parseDouble(f.get("total")) - sum) > 0.001) {
			return fail("商品总价已调整为 " + money(sum));
		}
		cart.removeAll(used);
		int pay = Integer.parseInt(f.get("pay"));
		return placed(u, newOrder(u, pay == 0 ? UNPAID : CHECKING, pay, time(f.get("time")), f.get("mark"),
				address(u, f.get("address_id")), items, freight, now("yyyy-MM-dd HH:mm:ss")));
	}

	/** The tab an order's state belongs to: 0 checking (and unpaid/paid), 1 cancelled, 2 done. */
	private static int tab(int state) {
		return state == CANCELLED ? 1 : state == DONE ? 2 : 0;
	}

	private JSONObject orderList(Map<String, String> f, long u) throws JSONException {
		int type = Integer.parseInt(f.get("type")), page = Integer.parseInt(f.get("page")), skip = page * PAGE;
		JSONArray out = new JSONArray();
		for (int i = orders.size() - 1; i >= 0 && out.length() < PAGE; i--) {
			JSONObject o = orders.get(i);
			if (o.getLong("user") == u && tab(o.getInt("state")) == type && skip-- <= 0) {
				JSONObject s = new JSONObject(o.toString());
				s.remove("products");
				out.put(s);
			}
		}
		return ok().put("list", out);
	}

	private JSONObject cancel(Map<String, String> f, long u) throws JSONException {
		JSONObject o = order(u, f.get("id"));
		if (o == null || o.getInt("state") != CHECKING && o.getInt("state") != UNPAID) {
			return fail("该订单不能取消");
		}
		o.put("state", CANCELLED);
		server.addMessage(u, "订单已取消", "订单 " + o.getString("orderIndex") + " 已取消");
		return ok();
	}

	/** The billing side has taken the money (trade_no): an unpaid order becomes paid. */
	private JSONObject pay(Map<String, String> f, long u) throws JSONException {
		JSONObject o = order(u, f.get("id"));
		String trade = f.get("trade_no");
		if (o == null || o.getInt("state") != UNPAID || trade == null || trade.isEmpty()) {
			return fail("该订单不能付款");
		}
		o.put("state", PAID).put("trade_no", trade);
		server.addMessage(u, "订单已付款", "订单 " + o.getString("orderIndex") + " 已付款");
		return ok().put("state", PAID);
	}
}
