package stubs.cs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the customer-service servers (stubs/server), on loopback: the login server (3000 ->
 * 3001), the chat server (its own ephemeral port, handed out in 3001) and the HTTP API. App keys,
 * welcome texts and agents come from stubs/data/cs/cs.json (or the folder in System property
 * cs.data). The agent side (a test, or a person at the start) reads what each user sent and sends
 * texts, pictures and voice files to a user.
 */
public class CsServers {
	/** One message a user sent: type (0 text, 2 small picture, 3 big picture, 4 voice file), content. */
	public static class Msg {
		public final int type;
		public final byte[] content;

		Msg(int type, byte[] content) {
			this.type = type;
			this.content = content;
		}

		public String text() {
			return new String(content, StandardCharsets.UTF_8);
		}
	}

	static class Agent {
		long id;
		String name, head;
		int level;
		volatile boolean online;
	}

	static class User {
		long id;
		String name;
		byte[] key;
		CsChat.Conn conn;
		long sessionId, csId;
		final List<Msg> sent = new ArrayList<Msg>();
	}

	final File dataDir;
	final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
	final Map<Long, Agent> agents = new LinkedHashMap<Long, Agent>();
	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 5000;

	ServerSocket loginServer, chatServer;
	HttpServer http;
	private final List<CsChat.Conn> conns = new ArrayList<CsChat.Conn>();

	private CsServers() throws IOException {
		dataDir = new File(System.getProperty("cs.data", "stubs/data/cs"));
		try {
			seed();
		} catch (org.json.JSONException e) {
			throw new IOException("bad seed data", e);
		}
	}

	private void seed() throws IOException, org.json.JSONException {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "cs.json").toPath()),
				StandardCharsets.UTF_8));
		JSONObject a = seed.getJSONObject("apps");
		for (java.util.Iterator<String> it = a.keys(); it.hasNext();) {
			String k = it.next();
			apps.put(k, a.getJSONObject(k));
		}
		JSONArray list = seed.getJSONArray("agents");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Agent ag = new Agent();
			ag.id = o.getLong("id");
			ag.name = o.getString("name");
			ag.head = o.getString("headValue");
			ag.level = o.getInt("level");
			ag.online = o.getBoolean("online");
			agents.put(ag.id, ag);
		}
	}

	/** Starts the three servers on loopback; a port of 0 picks a free one. */
	public static CsServers start(int loginPort, int apiPort) throws IOException {
		CsServers s = new CsServers();
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.loginServer = new ServerSocket(loginPort, 50, lo);
		s.chatServer = new ServerSocket(0, 50, lo);
		s.http = HttpServer.create(new InetSocketAddress(lo, apiPort), 0);
		s.http.createContext("/", new CsApi(s));
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		CsChat.accept(s, s.loginServer, true);
		CsChat.accept(s, s.chatServer, false);
		return s;
	}

	public int loginPort() {
		return loginServer.getLocalPort();
	}

	public int apiPort() {
		return http.getAddress().getPort();
	}

	public String apiUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + apiPort() + "/";
	}

	public void stop() {
		http.stop(0);
		try {
			loginServer.close();
			chatServer.close();
		} catch (IOException e) {
		}
		for (CsChat.Conn c : connections())
			c.close();
	}

	synchronized void addConn(CsChat.Conn c) {
		conns.add(c);
	}

	synchronized List<CsChat.Conn> connections() {
		return new ArrayList<CsChat.Conn>(conns);
	}

	/** The user of this name (created on its first login), with a fresh 32-character key. */
	synchronized User login(String name) {
		User u = users.get(name);
		if (u == null) {
			u = new User();
			u.id = nextId++;
			u.name = name;
			users.put(name, u);
		}
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) "0123456789abcdef".charAt(random.nextInt(16));
		u.key = key;
		return u;
	}

	synchronized User user(long id) {
		for (User u : users.values())
			if (u.id == id)
				return u;
		return null;
	}

	synchronized long newId() {
		return nextId++;
	}

	/** An online agent other than except, or 0 when none is online. */
	synchronized long pickAgent(long except) {
		for (Agent a : agents.values())
			if (a.online && a.id != except)
				return a.id;
		return 0;
	}

	private synchronized User existing(String user) {
		User u = users.get(user);
		if (u == null)
			throw new IllegalArgumentException("no such user: " + user);
		return u;
	}

	// ---- the agent side ----

	/** Everything the user sent, in order. */
	public List<Msg> received(String user) {
		User u = existing(user);
		synchronized (u.sent) {
			return new ArrayList<Msg>(u.sent);
		}
	}

	private List<Msg> received(String user, int type) {
		List<Msg> out = new ArrayList<Msg>();
		for (Msg m : received(user))
			if (m.type == type)
				out.add(m);
		return out;
	}

	public List<String> texts(String user) {
		List<String> out = new ArrayList<String>();
		for (Msg m : received(user, 0))
			out.add(m.text());
		return out;
	}

	/** The small pictures the user sent (JPEG bytes). */
	public List<byte[]> pictures(String user) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (Msg m : received(user, 2))
			out.add(m.content);
		return out;
	}

	/** The big pictures the user sent: the uploaded picture its link points at (null if none). */
	public List<byte[]> bigPictures(String user) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (Msg m : received(user, 3)) {
			int len = m.content[0] & 0xFF;
			String url = new String(m.content, 1, len, StandardCharsets.UTF_8);
			out.add(photo(url.substring(url.lastIndexOf('/') + 1)));
		}
		return out;
	}

	/** The ids of the voice files the user sent; file(id) gives their AMR frames. */
	public List<String> voiceFiles(String user) {
		List<String> out = new ArrayList<String>();
		for (Msg m : received(user, 4))
			out.add(m.text());
		return out;
	}

	public synchronized byte[] file(String id) {
		return files.get(id);
	}

	synchronized byte[] photo(String id) {
		return photos.get(id);
	}

	public void sendText(String user, String text) throws IOException {
		push(user, 0, text.getBytes(StandardCharsets.UTF_8));
	}

	/** A small picture, inline. */
	public void sendPicture(String user, byte[] jpeg) throws IOException {
		push(user, 2, jpeg);
	}

	/** A big picture: kept for newGetRes, sent as its link and a thumbnail. */
	public void sendBigPicture(String user, byte[] thumb, byte[] full) throws IOException {
		String id = "a" + newId() + ".jpg";
		synchronized (this) {
			photos.put(id, full);
		}
		byte[] url = (apiUrl() + "photo/" + id).getBytes(StandardCharsets.UTF_8);
		byte[] c = new byte[1 + url.length + 2 + thumb.length];
		c[0] = (byte) url.length;
		System.arraycopy(url, 0, c, 1, url.length);
		c[1 + url.length] = (byte) (thumb.length >> 8);
		c[2 + url.length] = (byte) thumb.length;
		System.arraycopy(thumb, 0, c, 3 + url.length, thumb.length);
		push(user, 3, c);
	}

	/** A voice file of raw AMR frames; returns its id. */
	public String sendVoice(String user, byte[] amrFrames) throws IOException {
		String id = "v" + newId();
		synchronized (this) {
			files.put(id, amrFrames);
		}
		push(user, 4, id.getBytes(StandardCharsets.UTF_8));
		return id;
	}

	public void setAgentOnline(long agentId, boolean online) {
		agents.get(agentId).online = online;
	}

	volatile boolean fileInfoDown;

	/** While down, GetFileInfo answers 503 (server trouble in the middle of an upload). */
	public void setFileInfoDown(boolean down) {
		fileInfoDown = down;
	}

	private CsChat.Conn conn(User u) throws IOException {
		CsChat.Conn c = u.conn;
		if (c == null)
			throw new IOException(u.name + " is not connected");
		return c;
	}

	private void push(String user, int type, byte[] content) throws IOException {
		User u = existing(user);
		byte[] b = CsChat.body(u.sessionId, 4, type, 1, System.currentTimeMillis() / 1000, 4, content.length, 2);
		b = Arrays.copyOf(b, b.length + content.length);
		System.arraycopy(content, 0, b, b.length - content.length, content.length);
		conn(u).send(3213, b, true);
	}
}
