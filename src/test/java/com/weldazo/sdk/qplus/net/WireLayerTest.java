/*
 * Tests a singleton packet queue against a raw loopback server socket that plays the remote peer.
 * Each test connects the queue's TcpSocket to the peer, then sends packets through the queue and
 * reads the bytes the peer receives. Each frame has a 5-byte head: byte 0 is the encryption flag,
 * bytes 1–2 give the body length and bytes 3–4 give the message id. Replies are pushed in through
 * queue.receive, and the packets the queue parses reach the listener on another thread. The queue
 * and its listener list are static and shared by every test, so setup and teardown clear them and
 * restore them.
 */
package com.weldazo.sdk.qplus.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weldazo.sdk.qplus.packets.IPacketListener;
import com.weldazo.sdk.qplus.packets.MessageID;
import com.weldazo.sdk.qplus.packets.in.InPacket;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_SENDMSG;
import com.weldazo.sdk.qplus.packets.out.C2L_REQ_LOGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_NOTIFY_CLIENT_ONLINE;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_SENDMSG;
import com.weldazo.sdk.qplus.packets.out.OutPacket;
import com.weldazo.sdk.qplus.utils.DataUtil;
import com.weldazo.sdk.qplus.utils.SecurityUtil;
import com.weldazo.sdk.qplus.utils.StringUtil;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The packets and the send queue over a loopback socket, with the session cipher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WireLayerTest {
	/**
	 * The session key is shared by the queue and by this test's own SecurityUtil calls, so the
	 * test can check and build encrypted bodies.
	 */
	private static final byte[] KEY = StringUtil.getBytes("0123456789abcdef0123456789ABCDEF");

	private ServerSocket server;
	private Socket peer;
	private DataInputStream in;
	private TcpSocket tcp;
	/**
	 * This is the process-wide instance, so anything left in it would carry over into later tests.
	 */
	private final PacketQueue queue = PacketQueue.getInstance();
	/**
	 * Delivery happens on another thread, so the tests poll this queue with a timeout instead of
	 * reading it at once.
	 */
	private final LinkedBlockingQueue<InPacket> heard = new LinkedBlockingQueue<>();
	private final IPacketListener listener = e -> heard.add(e.getSource());

	@Before
	public void connect() throws Exception {
		// Port 0 takes any free port, and a backlog of 1 is enough for the single connection.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		tcp = new TcpSocket(InetAddress.getLoopbackAddress(), server.getLocalPort(), 3000);
		queue.setConnection(tcp);
		// accept waits for the TcpSocket made just above, so the peer is the other end of the
		// queue's own connection.
		peer = server.accept();
		// With this timeout, readFrame fails after 5 s when an expected frame never arrives,
		// instead of hanging the test.
		peer.setSoTimeout(5000);
		in = new DataInputStream(peer.getInputStream());
		queue.clear();
		PacketQueue.setKey(KEY);
		PacketQueue.addPacketListener(listener);
		PipManager.regBuffer(MessageID.DEFUALT);
		// Sending starts last, only after the key, the listener and the buffers are in place.
		queue.setStart(true);
	}

	@After
	public void close() throws Exception {
		PacketQueue.removePacketListener(listener);
		queue.setStart(false);
		queue.clear();
		peer.close();
		server.close();
	}

	/**
	 * Reads one whole frame from the peer side: the 5-byte head, then as many body bytes as head
	 * bytes 1–2 give.
	 */
	private byte[][] readFrame() throws Exception {
		byte[] head = new byte[5];
		in.readFully(head);
		byte[] body = new byte[DataUtil.byteToShort(head[1], head[2])];
		in.readFully(body);
		return new byte[][] { head, body };
	}

	@Test
	public void requestGoesOutEncryptedAndItsReplyFreesTheQueueForAPlainLogin() throws Exception {
		byte[] text = StringUtil.getBytes("你好");
		OutPacket chat = ((C2U_REQ_CHAT_SENDMSG) MessageID.C2U_REQ_CHAT_SENDMSG.getBody()).sendMessage(77, 0, text);
		OutPacket login = ((C2L_REQ_LOGIN) MessageID.C2L_REQ_LOGIN.getBody()).loginVerify(
				new byte[] { '2', '0', '0', '8' }, 2, "user", "key", null, "1");
		queue.send(chat);
		queue.send(login);

		byte[][] frame = readFrame();
		assertEquals(1, frame[0][0]);
		assertEquals(MessageID.C2U_REQ_CHAT_SENDMSG.getId(), id(frame));
		assertEquals(16, frame[1].length); // 4 + 1 + 2 + 6 bytes, padded to a multiple of 8
		ByteBuffer body = ByteBuffer.wrap(SecurityUtil.decryptMode(KEY, frame[1]));
		assertEquals(77, body.getInt());
		assertEquals(0, body.get());
		assertEquals(text.length, body.getShort());
		byte[] got = new byte[text.length];
		body.get(got);
		assertArrayEquals(text, got);
		// At this point the login has not been written yet.
		assertEquals("the login waits behind the unanswered request", 0, in.available());

		queue.receive(chatReply(77));

		InPacket parsed = heard.poll(5, TimeUnit.SECONDS);
		assertTrue(parsed instanceof U2C_RESP_CHAT_SENDMSG);
		assertEquals(77, ((U2C_RESP_CHAT_SENDMSG) parsed).getSessionID());
		assertEquals(0, ((U2C_RESP_CHAT_SENDMSG) parsed).getResult());
		// The parsed reply carries the very request object it answers, so replies are matched to
		// their requests.
		assertSame(chat, parsed.getReqPacket());

		frame = readFrame();
		assertEquals(0, frame[0][0]);
		assertEquals(MessageID.C2L_REQ_LOGIN.getId(), id(frame));
		assertEquals("2008", new String(frame[1], 0, 4, "US-ASCII"));
		// Byte 5 holds the user name's length, 4 for "user". Byte 4 is not checked.
		assertEquals(4, frame[1][5]);
		assertEquals("user", new String(frame[1], 6, 4, "US-ASCII"));
	}

	/**
	 * Joins head bytes 3 and 4 into the message id.
	 */
	private static int id(byte[][] frame) {
		return DataUtil.byteToShort(frame[0][3], frame[0][4]);
	}

	/**
	 * Builds a reply as if it had come off the wire. The data is a big-endian session id (only the
	 * low byte is set, so this works for sessions up to 255), followed by four zero bytes that
	 * parse as result 0.
	 */
	private static InPacket chatReply(int session) throws Exception {
		InPacket p = PipManager.getInstance().getPacket(MessageID.U2C_RESP_CHAT_SENDMSG.getId());
		// Flag 1 matches an encrypted frame head, so the queue decrypts the data with KEY before
		// parsing it.
		p.setEncrypt(1);
		p.setData(SecurityUtil.encryptMode(KEY, new byte[] { 0, 0, 0, (byte) session, 0, 0, 0, 0 }, 0, 3));
		return p;
	}

	@Test
	public void aRequestBehindAKeepAliveWaitsForItsOwnReplyAndCanBeSentAgain() throws Exception {
		// Stopping the queue first lets both packets wait in it, so the keep-alive is ahead of the
		// chat request when send() starts it again.
		queue.setStart(false);
		queue.send(((C2U_NOTIFY_CLIENT_ONLINE) MessageID.C2U_NOTIFY_CLIENT_ONLINE.getBody()).sendKeepAlive());
		OutPacket chat = ((C2U_REQ_CHAT_SENDMSG) MessageID.C2U_REQ_CHAT_SENDMSG.getBody()).sendMessage(77, 0, new byte[1]);
		// Marked single-instance, so the same request can go out again only once the first one is
		// no longer pending.
		chat.setSingleInstance(true);
		queue.send(chat);
		queue.setStart(true);
		queue.send();
		assertEquals(MessageID.C2U_NOTIFY_CLIENT_ONLINE.getId(), id(readFrame()));
		assertEquals(MessageID.C2U_REQ_CHAT_SENDMSG.getId(), id(readFrame()));

		queue.receive(chatReply(77));
		assertSame(chat, heard.poll(5, TimeUnit.SECONDS).getReqPacket());
		queue.receiveExcutor.submit(() -> null).get(); // the reply is handled to its end
		// If the test did not wait for that handling to finish, this second request could still be
		// held back by the first one.
		OutPacket again = ((C2U_REQ_CHAT_SENDMSG) MessageID.C2U_REQ_CHAT_SENDMSG.getBody()).sendMessage(77, 0, new byte[1]);
		again.setSingleInstance(true);
		queue.send(again);
		assertEquals(MessageID.C2U_REQ_CHAT_SENDMSG.getId(), id(readFrame()));
	}

	@Test
	public void aRequestWhoseWriteFailsStillTimesOutAndTheSocketIsClosed() throws Exception {
		// Later writes fail while the socket stays open, so only the queue's timeout can close it.
		tcp.getSocket().shutdownOutput(); // the connection broke
		queue.send(((C2U_REQ_CHAT_SENDMSG) MessageID.C2U_REQ_CHAT_SENDMSG.getBody()).sendMessage(1, 0, new byte[1]));
		// The queue's own timeout plus 10 s of slack. The loop checks every 50 ms for the socket
		// to close.
		long deadline = System.currentTimeMillis() + PacketQueue.TIMEOUT + 10000;
		while (!tcp.getSocket().isClosed() && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		assertTrue(tcp.isTimeout());
		assertTrue(tcp.getSocket().isClosed());
	}

	@Test
	public void errorPacketClearsBothQueues() throws Exception {
		// With the queue stopped, the request stays in sendList, so the error packet has something
		// to clear.
		queue.setStart(false);
		queue.send(((C2U_REQ_CHAT_SENDMSG) MessageID.C2U_REQ_CHAT_SENDMSG.getBody()).sendMessage(1, 0, new byte[1]));
		assertEquals(1, queue.sendList.size());

		queue.receive((InPacket) MessageID.ERROR_PACKET.getBody());

		assertNotNull(heard.poll(5, TimeUnit.SECONDS));
		long deadline = System.currentTimeMillis() + 5000;
		// The queues are cleared off the test thread, so the test polls for up to 5 s.
		while (!queue.sendList.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertTrue(queue.sendList.isEmpty());
		assertTrue(queue.receiveList.isEmpty());
	}

	@Test
	public void cipherKeepsTheLengthOfAlignedInputAndRoundTrips() throws Exception {
		// The 25 text bytes are padded with zeros to 29, so the 24 bytes from offset 5 are a
		// multiple of 8. The test checks that the cipher adds no padding to them.
		byte[] plain = Arrays.copyOf(StringUtil.getBytes("HEAD!body-24-bytes-long.."), 29);
		byte[] enc = SecurityUtil.encryptMode(KEY, plain, 5, 4);
		assertEquals(24, enc.length);
		assertArrayEquals(Arrays.copyOfRange(plain, 5, 29), SecurityUtil.decryptMode(KEY, enc));
	}
}
