package stubs.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the shop server (the real one can't be had): a small HTTP server on 127.0.0.1 doing the work of the
 * API the app's UrlHold names. POST ROOT_URL + "/<area>/<action>.view" with form fields (site_id, session, ...);
 * answers JSON with "result" 1 ok, -1 login expired, other = failure with "msg".
 * Serves: site info /site/info.view, system config + image prefix /site/config.view, login /user/login.view,
 * the user's new messages /msg/list.view, and image files /img/<name>. Seed data: stubs/data/shop
 * (System property "shop.data" may point elsewhere). More endpoints are added with {@link #handle}.
 */
public class ShopServer {

	/** One endpoint: gets the request, returns the JSON answer. */
	public interface Api {
		JSONObject answer(Request request) throws Exception;
	}

	/** A request: its form and query fields. */
	public static class Request {
		public final Map<String, String> form;
		public final HttpExchange exchange;

		Request(Map<String, String> form, HttpExchange exchange) {
			this.form = form;
			this.exchange = exchange;
		}

		public String get(String name) {
			return form.get(name);
		}
	}

	private final HttpServer server;
	private final File dataDir;
	private final JSONObject site;
	private final JSONArray users;
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<Long, List<JSONObject>> messages = new HashMap<Long, List<JSONObject>>();
	private int messageId;

	private ShopServer(int port) throws IOException, JSONException {
		dataDir = new File(System.getProperty("shop.data", "stubs/data/shop"));
		site = new JSONObject(read("site.json"));
		users = new JSONArray(read("users.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		handle("/site/info.view", new Api() {
			public JSONObject answer(Request r) throws Exception {
				if (!site.getString("site_id").equals(r.get("site_id"))) {
					return fail("no such site");
				}
				JSONObject j = new JSONObject(site.getJSONObject("company").toString());
				return j.put("result", 1);
			}
		});
		handle("/site/config.view", new Api() {
			public JSONObject answer(Request r) throws Exception {
				JSONObject config = new JSONObject(site.getJSONObject("config").toString());
				config.put("img_pre", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/img/");
				return ok().put("config", config);
			}
		});
		handle("/user/login.view", new Api() {
			public JSONObject answer(Request r) throws Exception {
				for (int i = 0; i < users.length(); i++) {
					JSONObject u = users.getJSONObject(i);
					if (u.getString("name").equals(r.get("name")) && u.getString("pwd").equals(r.get("pwd"))) {
						String session = UUID.randomUUID().toString();
						synchronized (ShopServer.this) {
							sessions.put(session, u.getLong("id"));
						}
						return ok().put("session", session).put("nickname", u.getString("nickname"))
								.put("user_id", u.getLong("id"));
					}
				}
				return fail("用户名或密码错误");
			}
		});
		handle("/msg/list.view", new Api() {
			public JSONObject answer(Request r) throws Exception {
				long user = userOf(r.get("session"));
				if (user < 0) {
					return expired();
				}
				JSONArray list = new JSONArray();
				synchronized (ShopServer.this) {
					List<JSONObject> unread = messages.remove(user);
					if (unread != null) {
						for (JSONObject m : unread) {
							list.put(m);
						}
					}
				}
				return ok().put("list", list);
			}
		});
		server.createContext("/img/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String name = new File(ex.getRequestURI().getPath()).getName();
				File f = new File(new File(dataDir, "img"), name);
				if (!f.isFile()) {
					send(ex, 404, "image/png", new byte[0]);
				} else {
					send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				}
			}
		});
		new ShopOrderApi(this); // goods, coupons, cart, addresses, orders, pay
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public static ShopServer start(int port) throws IOException {
		try {
			ShopServer s = new ShopServer(port);
			s.server.start();
			return s;
		} catch (JSONException e) {
			throw new IOException("bad seed data", e);
		}
	}

	/** ROOT_URL of this server, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers an endpoint, e.g. handle("/order/list.view", api). */
	public void handle(String path, final Api api) {
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body;
				try {
					body = api.answer(new Request(form(ex), ex)).toString();
				} catch (Exception e) {
					e.printStackTrace();
					body = "{\"result\":0,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
				}
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The user id of a session, or -1 when the session is unknown (login expired). */
	public synchronized long userOf(String session) {
		Long id = session == null ? null : sessions.get(session);
		return id == null ? -1 : id;
	}

	/** Adds a new message for a user (e.g. on an order event); the app fetches it with /msg/list.view. */
	public synchronized void addMessage(long userId, String title, String content) {
		List<JSONObject> list = messages.get(userId);
		if (list == null) {
			messages.put(userId, list = new ArrayList<JSONObject>());
		}
		try {
			list.add(new JSONObject().put("id", ++messageId).put("title", title).put("content", content));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many new messages wait for a user (not yet fetched). */
	public synchronized int newMessageCount(long userId) {
		List<JSONObject> list = messages.get(userId);
		return list == null ? 0 : list.size();
	}

	/** A seed file's text. */
	public String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", 1);
	}

	public static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("result", 0).put("msg", msg);
	}

	public static JSONObject expired() throws JSONException {
		return new JSONObject().put("result", -1).put("msg", "login expired");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), form);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		parse(out.toString("UTF-8"), form);
		return form;
	}

	private static void parse(String s, Map<String, String> form) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
