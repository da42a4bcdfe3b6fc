package stubs.cs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in TCP side of the customer-service servers (stubs/server): the login server and the chat
 * server. Frames are [encrypt flag 1][body length 2][message id 2][body], big-endian; an encrypted
 * body is zero-padded to a multiple of 8 and sent through AES/CFB/NoPadding with the user's key (IV =
 * its first 16 bytes).
 */
class CsChat {

	static void accept(final CsServers s, final ServerSocket server, final boolean login) {
		new Thread("cs-" + (login ? "login" : "chat")) {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Conn c = new Conn(s, server.accept(), login);
						s.addConn(c);
						c.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}.start();
	}

	/** Big-endian fields: value, size, value, size, ... */
	static byte[] body(long... fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2)
			for (int k = (int) fields[i + 1] - 1; k >= 0; k--)
				b.write((int) (fields[i] >> (8 * k)));
		return b.toByteArray();
	}

	static byte[] cipher(int mode, byte[] key, byte[] data) throws IOException {
		try {
			Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static class Conn extends Thread {
		final CsServers s;
		final Socket socket;
		final boolean login;
		CsServers.User user;
		byte[] key; // the user's key when this connection logged in

		Conn(CsServers s, Socket socket, boolean login) {
			this.s = s;
			this.socket = socket;
			this.login = login;
		}

		synchronized void send(int id, byte[] body, boolean encrypt) throws IOException {
			if (encrypt) {
				body = cipher(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(body, body.length + 8 - body.length % 8));
			}
			OutputStream out = socket.getOutputStream();
			out.write(body(encrypt ? 1 : 0, 1, body.length, 2, id, 2));
			out.write(body);
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[5];
				while (true) {
					in.readFully(head);
					byte[] body = new byte[((head[1] & 0xFF) << 8) | (head[2] & 0xFF)];
					in.readFully(body);
					if (head[0] == 1) {
						if (user == null)
							throw new IOException("encrypted before login");
						body = cipher(Cipher.DECRYPT_MODE, key, body);
					}
					handle(((head[3] & 0xFF) << 8) | (head[4] & 0xFF), ByteBuffer.wrap(body));
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
				CsServers.User u = user;
				if (u != null && !login) {
					synchronized (s) {
						if (u.conn == this)
							u.conn = null;
					}
				}
			}
		}

		private static String str1(ByteBuffer b) {
			byte[] s = new byte[b.get() & 0xFF];
			b.get(s);
			return new String(s, StandardCharsets.UTF_8);
		}

		private void handle(int id, ByteBuffer b) throws IOException {
			if (login) {
				if (id != 3000)
					throw new IOException("login server got " + id);
				b.position(5); // version, login type
				String account = str1(b);
				String appKey = str1(b);
				if (!s.apps.containsKey(appKey)) {
					byte[] refused = new byte[1 + 16 + 2 + 4 + 32 + 1];
					refused[0] = 1;
					send(3001, refused, false);
					return;
				}
				CsServers.User u = s.login(account);
				byte[] ip = Arrays.copyOf(socket.getLocalAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII), 16);
				ByteBuffer r = ByteBuffer.allocate(1 + 16 + 2 + 4 + 32 + 1);
				r.put((byte) 0).put(ip).putShort((short) s.chatServer.getLocalPort()).putInt((int) u.id).put(u.key).put((byte) 0);
				send(3001, r.array(), false);
				return;
			}
			if (user == null) {
				if (id != 3002)
					throw new IOException("chat server got " + id + " before login");
				b.position(4);
				str1(b);
				byte[] key = new byte[32];
				b.get(key);
				CsServers.User u = s.user(b.getInt() & 0xFFFFFFFFL);
				if (u == null || !Arrays.equals(u.key, key)) {
					send(3003, body(1, 1), false);
					throw new IOException("wrong key");
				}
				Conn old;
				synchronized (s) {
					old = u.conn;
					u.conn = this;
					user = u;
					this.key = key;
				}
				if (old != null) {
					byte[] text = "您的账号在另一个地方登录".getBytes(StandardCharsets.UTF_8);
					byte[] f = Arrays.copyOf(body(text.length, 1), 1 + text.length);
					System.arraycopy(text, 0, f, 1, text.length);
					old.send(3100, f, true);
					old.close();
				}
				send(3003, body(0, 1), true);
				return;
			}
			CsServers.User u = user;
			switch (id) {
			case 3006: // keep-alive
				break;
			case 3004:
				send(3005, body(0, 1), true);
				break;
			case 3200:
				u.csId = s.pickAgent(0);
				u.sessionId = s.newId();
				send(3201, body(u.sessionId, 4, u.csId, 4, 0, 1), true);
				break;
			case 3202: {
				long sid = b.getInt() & 0xFFFFFFFFL;
				long cs = sid == u.sessionId ? s.pickAgent(u.csId) : 0;
				if (cs != 0)
					u.csId = cs;
				send(3203, body(sid, 4, u.csId, 4, cs != 0 ? 0 : 1, 1), true);
				break;
			}
			case 3208: {
				long sid = b.getInt() & 0xFFFFFFFFL;
				boolean ok = sid == u.sessionId;
				if (ok)
					u.sessionId = 0;
				send(3209, body(sid, 4, ok ? 0 : 1, 1), true);
				break;
			}
			case 3211: {
				long sid = b.getInt() & 0xFFFFFFFFL;
				int type = b.get() & 0xFF;
				byte[] data = new byte[b.getShort() & 0xFFFF];
				b.get(data);
				boolean ok = sid != 0 && sid == u.sessionId;
				if (ok) {
					synchronized (u.sent) {
						u.sent.add(new CsServers.Msg(type, data));
					}
				}
				send(3212, body(sid, 4, ok ? 0 : 1, 1), true);
				break;
			}
			default:
				throw new IOException("chat server got unknown " + id);
			}
		}
	}
}
