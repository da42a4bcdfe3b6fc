package stubs.cs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in HTTP API of the customer-service servers (stubs/server): GetCSInfo, GetWelcomeMsg,
 * newGetRes, UploadPhoto, UploadFile, GetFileInfo, GetFile. Requests carry the headers UID and UKEY
 * (the key from the login); a body sent with "ENCRYPT: AES" is the form encrypted with that key and
 * zero-padded. Failures answer 403 (not logged in) or 404 (unknown).
 */
class CsApi implements HttpHandler {
	private final CsServers s;

	CsApi(CsServers s) {
		this.s = s;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			String uid = ex.getRequestHeaders().getFirst("UID");
			CsServers.User user = uid == null ? null : s.user(Long.parseLong(URLDecoder.decode(uid, "UTF-8")));
			if (user != null && !new String(user.key, StandardCharsets.US_ASCII).equals(ex.getRequestHeaders().getFirst("UKEY")))
				user = null;
			Map<String, byte[]> p;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("AES".equals(ex.getRequestHeaders().getFirst("ENCRYPT"))) {
				if (user == null) {
					answer(ex, 403, "not logged in".getBytes());
					return;
				}
				body = CsChat.cipher(Cipher.DECRYPT_MODE, user.key, body);
				int n = body.length;
				while (n > 0 && body[n - 1] == 0)
					n--;
				p = form(new String(body, 0, n, StandardCharsets.UTF_8));
			} else if (type != null && type.startsWith("multipart/")) {
				p = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				p = form(new String(body, StandardCharsets.UTF_8));
			}
			if (path.startsWith("photo/")) {
				resource(ex, path.substring(6));
				return;
			}
			switch (path) {
			case "GetCSInfo": {
				CsServers.Agent a = s.agents.get(Long.parseLong(str(p, "CSID")));
				if (a == null)
					answer(ex, 404, "no such agent".getBytes());
				else
					json(ex, new JSONObject().put("name", a.name).put("headValue", a.head).put("level", a.level));
				return;
			}
			case "GetWelcomeMsg": {
				JSONObject app = s.apps.get(str(p, "AppKey"));
				if (app == null)
					answer(ex, 404, "no such app".getBytes());
				else
					json(ex, app);
				return;
			}
			case "newGetRes":
				resource(ex, str(p, "ResID"));
				return;
			}
			if (user == null) {
				answer(ex, 403, "not logged in".getBytes());
				return;
			}
			switch (path) {
			case "UploadPhoto": {
				String id = "u" + s.newId() + ".jpg";
				synchronized (s) {
					s.photos.put(id, p.get("uploaded_file"));
				}
				json(ex, new JSONObject().put("URL", "photo/" + id));
				return;
			}
			case "UploadFile": {
				String id = p.containsKey("FileID") ? str(p, "FileID") : "f" + s.newId();
				int pos = Integer.parseInt(str(p, "Pos"));
				byte[] part = p.get("uploaded_file");
				synchronized (s) {
					byte[] old = s.files.containsKey(id) ? s.files.get(id) : new byte[0];
					byte[] now = Arrays.copyOf(old, pos + part.length);
					System.arraycopy(part, 0, now, pos, part.length);
					s.files.put(id, now);
				}
				json(ex, new JSONObject().put("FileID", id));
				return;
			}
			case "GetFileInfo":
				if (s.fileInfoDown) {
					answer(ex, 503, "down".getBytes());
					return;
				}
			case "GetFile": {
				byte[] f = s.file(str(p, "FileID"));
				if (f == null)
					answer(ex, 404, "no such file".getBytes());
				else if (path.equals("GetFile"))
					answer(ex, 200, f);
				else
					json(ex, new JSONObject().put("Length", f.length));
				return;
			}
			default:
				answer(ex, 404, ("unknown " + path).getBytes());
			}
		} catch (Exception e) {
			answer(ex, 400, String.valueOf(e).getBytes());
		}
	}

	/** An uploaded picture or a file of the seed data (agents' heads). */
	private void resource(HttpExchange ex, String id) throws IOException {
		byte[] b = s.photo(id);
		File f = new File(s.dataDir, id);
		if (b == null && id.matches("[\\w.-]+") && f.isFile())
			b = Files.readAllBytes(f.toPath());
		if (b == null)
			answer(ex, 404, "no such resource".getBytes());
		else
			answer(ex, 200, b);
	}

	private static String str(Map<String, byte[]> p, String name) {
		byte[] v = p.get(name);
		return v == null ? "" : new String(v, StandardCharsets.UTF_8);
	}

	private static Map<String, byte[]> form(String body) throws IOException {
		Map<String, byte[]> p = new HashMap<String, byte[]>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
						URLDecoder.decode(kv.substring(i + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
		}
		return p;
	}

	/** multipart/form-data: each part's name and raw content. */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> p = new HashMap<String, byte[]>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2; // CRLF after the boundary ("--" after the last one)
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			p.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
			at = next;
		}
		return p;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		answer(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange ex, int code, byte[] b) throws IOException {
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
