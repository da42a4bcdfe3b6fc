/*
 * Drives the chat SDK's InnerAPI end to end under Robolectric against stub servers that setUp
 * starts fresh for each test. Every listener callback becomes a short string in the shared events
 * list, through the inner Events class. Tests wait for those strings with await and until, which
 * idle the main looper between polls. Setup order matters: the SDK, file paths, service context,
 * app key and database are all initialised before the listeners are added. tearDown stops the
 * servers and waits for the API to go offline before removing the listeners, and two AudioTrack
 * shadows let decoded playback be counted in bytes.
 */
package com.weldazo.sdk.qplus.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Looper;

import com.weldazo.sdk.qplus.api.codec.FilePlayer;
import com.weldazo.sdk.qplus.api.codec.Microphone;
import com.weldazo.sdk.qplus.api.codec.PlayListener;
import com.weldazo.sdk.qplus.api.login.LoginError;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.api.session.QPlusSingleChatListener;
import com.weldazo.sdk.qplus.api.session.RecordError;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.beans.CS;
import com.weldazo.sdk.qplus.db.DBManager;
import com.weldazo.sdk.qplus.net.http.HttpMultipartPost;
import com.weldazo.sdk.qplus.net.http.HttpResutListener;
import com.weldazo.sdk.qplus.net.http.HttpTask;
import com.weldazo.sdk.qplus.net.http.command.GetCSInfoCommand;
import com.weldazo.sdk.qplus.net.http.command.HttpCommand;
import com.weldazo.sdk.qplus.packets.MessageID;
import com.weldazo.sdk.qplus.packets.TCPPackage;
import com.weldazo.sdk.qplus.packets.in.L2C_RESP_LOGIN;
import com.weldazo.sdk.qplus.packets.out.C2L_REQ_LOGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_LOGIN;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.OffVoiceFileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubs.cs.CsServers;

/** The chat SDK core through InnerAPI, as the chat screen drives it, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatCoreTest {
	/**
	 * Static counter combined with nanoTime in setUp, so each test logs in as a new user and
	 * earlier tests' server or database state does not match it.
	 */
	private static int users = 0;
	private CsServers cs;
	private InnerAPI api;
	private String user;
	private Context ctx;
	/**
	 * Synchronized because callbacks may add entries from SDK threads while the test thread polls
	 * contains; entries are never cleared during a test.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Events listener = new Events();

	@Before
	public void setUp() throws Exception {
		cs = ChatServers.start();
		ctx = RuntimeEnvironment.getApplication();
		// The pre-increment makes the first test's user "user1_" followed by the current nanoTime.
		user = "user" + (++users) + "_" + System.nanoTime();
		// as ClientChatActivity sets the SDK up
		QPlusAPI.getInstance().init(ctx);
		api = InnerAPIFactory.getInnerAPI();
		FileUtil.initAppLibPath(ctx);
		ServiceUtil.initContext(ctx);
		ServiceUtil.initSDK(ctx, user);
		// The app key comes from manifest meta-data and must be set before DBManager.init, which
		// takes it, and before login; it also undoes the bad key one test writes.
		QPlusLoginInfo.APP_KEY = ctx.getPackageManager()
				.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("QPLUS_CS_APP_KEY");
		DBManager.getInstance().init(ctx, QPlusLoginInfo.APP_KEY, user);
		api.addQPlusGeneralListener(listener);
		api.addSingleChatListener(listener);
	}

	@After
	public void tearDown() {
		// Idling first lets HTTP replies still running reach their listeners before the servers go
		// away.
		idle(200); // lets HTTP requests still running report
		cs.stop();
		// Gives the SDK up to 5 s to notice the disconnect; tests that never logged in pass at
		// once.
		until(() -> !api.isOnline(), 5000, 20);
		idle(50);
		api.removeQPlusGeneralListener(listener);
		api.removeSingleChatListener(listener);
		// Resets the shadow recorder's audio source so recording state does not carry into the
		// next test.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Drains the main looper, sleeps so background threads can progress, then drains again to run
	 * whatever they posted back.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles in steps of step ms until done, or until ms have passed. */
	private static void until(BooleanSupplier done, long ms, long step) {
		// Returns quietly on timeout; callers assert on the state afterwards.
		long deadline = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
			idle(step);
	}

	/**
	 * Fails after 15 s, listing every event seen. Because events are never cleared, an event seen
	 * once satisfies every later await for it in the same test.
	 */
	private void await(String event) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!events.contains(event)) {
			assertTrue("no " + event + " in " + events, System.currentTimeMillis() < deadline);
			idle(10);
		}
	}

	/**
	 * The agent id passed in is the one the session must begin with, 0 when no agent is online.
	 */
	private void loginAndSession(long agent) throws Exception {
		api.login(user);
		await("loginSuccess");
		assertTrue(api.isOnline());
		// Right after login no session exists yet, so getCs is false; it becomes true once
		// sessionBegin has arrived.
		assertFalse(api.getCs(ctx, null));
		await("sessionBegin:true:" + agent);
		assertTrue(api.getCs(ctx, null));
	}

	private static String text(QPlusMessage m) {
		// Message content is stored as bytes and decoded here as UTF-8.
		return new String(m.getContent(), java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	public void textsBothWaysAreStoredAndReadBackInPages() throws Exception {
		loginAndSession(1001);
		// the agent's info: from GetCSInfo (then kept), as the screen's title bar asks for it
		long deadline = System.currentTimeMillis() + 10000;
		CS agent;
		// getCSInfo gives null until the GetCSInfo reply has been stored, so it is polled for up
		// to 10 s.
		while ((agent = api.getCSInfo(1001)) == null && System.currentTimeMillis() < deadline)
			idle(20);
		assertEquals("客服小美", agent.getName());
		assertEquals("head1001.png", agent.getHeadValue());

		api.sendTextMessageToCS("你好，我想问一下发货时间");
		await("send:true:TEXT");
		assertEquals(Arrays.asList("你好，我想问一下发货时间"), cs.texts(user));

		for (int i = 1; i <= 5; i++)
			cs.sendText(user, "回复" + i);
		// Waiting for the last reply is enough here; the unread count below checks that all five
		// arrived.
		await("receive:TEXT:回复5");
		// nobody looked yet: the five agent texts are unread (the welcome is the agent's first message)
		assertEquals(5, DBManager.getInstance().getUnReadMsgCount());

		// a chat screen opens: newest page first (the unread ones), then older ones into the same list
		api.startUI(Robolectric.buildActivity(Activity.class).get());
		// As the assertions show, out[0] receives the number of messages in the page and out[1]
		// the number of older ones left. The first page asks for the 5 unread and leaves 2; the
		// next asks for 10, gets those 2 and leaves 0.
		int[] out = new int[2];
		List<QPlusMessage> list = api.getMessages(true, out, DBManager.getInstance().getUnReadMsgCount());
		assertEquals(5, out[0]);
		assertEquals(2, out[1]);
		assertEquals("回复1", text(list.get(0)));
		assertTrue(list.get(4).isReceivedMsg());
		// The same list instance comes back with older messages put in front, so after both pages
		// the welcome sits at index 0 and the user's text at 1, for 7 in all.
		assertSame(list, api.getMessages(true, out, 10));
		assertEquals(2, out[0]);
		assertEquals(0, out[1]);
		assertEquals(7, list.size());
		assertEquals("您好，欢迎咨询本店客服，请问有什么可以帮您？", text(list.get(0)));
		assertEquals("你好，我想问一下发货时间", text(list.get(1)));
		assertFalse(list.get(1).isReceivedMsg());
		assertEquals(0, DBManager.getInstance().getUnReadMsgCount());

		cs.sendText(user, "还在吗");
		await("receive:TEXT:还在吗");
		// Running posted work lets the new reply be appended to the open list, at index 7 after
		// the seven stored messages.
		idle(0);
		assertEquals("还在吗", text(list.get(7)));
	}

	@Test
	public void noAgentOnlineGivesAgentZeroAndTheOfflineWelcome() throws Exception {
		// With both agents offline the session begins with agent 0.
		cs.setAgentOnline(1001, false);
		cs.setAgentOnline(1002, false);
		// Here the screen opens before login, unlike the first test.
		api.startUI(Robolectric.buildActivity(Activity.class).get());
		loginAndSession(0);
		List<QPlusMessage> list = api.getMessages(true, new int[2], 3);
		long deadline = System.currentTimeMillis() + 10000;
		String offline = "客服暂时不在线，请留言，我们上线后尽快回复您。";
		// The offline welcome can land in the returned list after sessionBegin, so the list is
		// polled for up to 10 s.
		while ((list.isEmpty() || !offline.equals(text(list.get(0)))) && System.currentTimeMillis() < deadline)
			idle(20);
		assertEquals(offline, text(list.get(0)));
		// a message left for later still reaches the server
		api.sendTextMessageToCS("请回电");
		await("send:true:TEXT");
		assertEquals(Arrays.asList("请回电"), cs.texts(user));
	}

	@Test
	public void unknownAppKeyIsRefused() throws Exception {
		// Only this test sees the bad key; setUp reads the real one again for the next test.
		QPlusLoginInfo.APP_KEY = "not-a-key";
		api.login(user);
		await("loginFailed:VERIFY_FAILED");
		assertFalse(api.isOnline());
	}

	@Test
	public void aCancelledLoginReportsItAndCanBeStartedAgain() throws Exception {
		api.login(user);
		// Cancelled straight away, before the login can complete.
		api.cancelLogin();
		await("canceled");
		// Gives a late success time to surface, so the assertion that none arrived means
		// something.
		idle(100);
		assertFalse(api.isOnline());
		assertFalse(events.contains("loginSuccess"));
		api.login(user);
		await("loginSuccess");
	}

	@Test
	public void serverGoingAwayIsANetworkError() throws Exception {
		loginAndSession(1001);
		// Stopping the servers mid-session must be reported as a disconnect, not as a logout.
		cs.stop();
		await("loginFailed:NETWORK_DISCONNECT");
		assertFalse(api.isOnline());
		// the session went with the connection
		assertFalse(api.getCs(ctx, null));
	}

	@Test
	public void loginElsewhereForcesLogout() throws Exception {
		api.login(user);
		await("loginSuccess");
		// the same user logs in from another device
		try (Socket login = new Socket(InetAddress.getLoopbackAddress(), cs.loginPort())) {
			C2L_REQ_LOGIN req = (C2L_REQ_LOGIN) MessageID.C2L_REQ_LOGIN.getBody();
			req.loginVerify(TCPPackage.version, 0, user, QPlusLoginInfo.APP_KEY, "other", "1.0");
			login.getOutputStream().write(req.getData(null));
			DataInputStream in = new DataInputStream(login.getInputStream());
			// Five-byte header; the body length is big-endian in bytes 1 and 2, so 0x01 and 0x2C
			// give a 300-byte body.
			byte[] head = new byte[5];
			in.readFully(head);
			byte[] body = new byte[((head[1] & 0xFF) << 8) | (head[2] & 0xFF)];
			in.readFully(body);
			L2C_RESP_LOGIN resp = (L2C_RESP_LOGIN) MessageID.L2C_RESP_LOGIN.getBody();
			// The reply is parsed with encryption mode 0, as this exchange uses.
			resp.setEncrypt(0);
			resp.setData(body);
			resp.handle(body, 0, body.length);
			assertTrue(resp.isSuccessful());
			try (Socket chat = new Socket(resp.getIP(), resp.getPort())) {
				C2U_REQ_LOGIN u = (C2U_REQ_LOGIN) MessageID.C2U_REQ_LOGIN.getBody();
				chat.getOutputStream().write(u.loginUser(TCPPackage.version, "other", resp.getKey(), resp.getUserID()).getData(null));
				// Awaited inside the try so the second connection stays open while the first
				// client is forced out.
				await("loginFailed:FORCE_LOGOUT");
				await("logout:FORCE_LOGOUT");
			}
		}
		assertFalse(api.isOnline());
		// A forced logout must not also be reported as a network disconnect.
		assertFalse(events.contains("loginFailed:NETWORK_DISCONNECT"));
	}

	@Test
	public void picturesAndARecordedClipReachTheAgent() throws Exception {
		loginAndSession(1001);
		// Starts with the JPEG start marker and ends with the end marker, with four bytes between.
		byte[] small = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 };
		api.sendPicMessageToCS(small, false, null, null);
		await("send:true:SMALL_IMAGE");
		assertArrayEquals(small, cs.pictures(user).get(0));

		// a big picture: uploaded as the image editor does, then sent as its link and a thumbnail
		final byte[] big = new byte[70 * 1024];
		// Seed 7 makes the 70 KiB of random bytes the same on every run.
		new java.util.Random(7).nextBytes(big);
		final File file = new File(ctx.getCacheDir(), "big.jpg");
		Files.write(file.toPath(), big);
		final String[] url = new String[1];
		// HttpMultipartPost is given an activity that has been through setup.
		new HttpMultipartPost(Robolectric.buildActivity(Activity.class).setup().get(), file.getPath()) {
			@Override
			public void onSuccess(String res) {
				url[0] = res;
				events.add("uploaded");
			}
		}.execute();
		await("uploaded");
		// The upload reply is a path that is appended to API_URL to form the link.
		api.sendPicMessageToCS(small, true, QPlusLoginInfo.API_URL + url[0], file.getPath());
		await("send:true:BIG_IMAGE");
		assertArrayEquals(big, cs.bigPictures(user).get(0));

		// a clip held for about 1.5 s: recorded from the microphone, uploaded while it grows, sent
		Microphone.install();
		api.startVoiceToCS();
		await("startVoice");
		// Real time must pass so the clip lasts about 1.5 s; the duration check below needs at
		// least 1000 ms.
		Thread.sleep(1500);
		api.stopVoiceToCS();
		await("stopVoice");
		await("send:true:VOICE");
		QPlusVoiceMessage voice = (QPlusVoiceMessage) lastSent;
		byte[] recorded = Files.readAllBytes(voice.getResFile().toPath());
		// The saved clip ends with a 5-character "#!AMR" trailer after the frames.
		assertEquals("#!AMR", new String(recorded, recorded.length - 5, 5));
		assertTrue(voice.getDuration() >= 1000);
		// 32 bytes per 20 ms frame: 1500 ms gives 75 frames, so 2400 bytes come before the
		// trailer.
		assertEquals(voice.getDuration() / 20 * 32, recorded.length - 5);
		List<String> ids = cs.voiceFiles(user);
		assertEquals(Arrays.asList(voice.getResID()), ids);
		// The server holds the frames without the trailer.
		assertArrayEquals(Arrays.copyOf(recorded, recorded.length - 5), cs.file(ids.get(0)));
	}

	@Test
	public void aClipWhoseUploadBreaksOffAfterItsFirstPartIsReportedFailed() throws Exception {
		loginAndSession(1001);
		cs.setFileInfoDown(true); // the first 4096 bytes go up, then every offset lookup fails
		Microphone.install();
		api.startVoiceToCS();
		await("startVoice");
		// 320 bytes is ten 32-byte frames past the first 4096-byte part, so the clip has grown
		// beyond what could go up.
		until(() -> longerThan(FileUtil.getVoiceFolder(), 4096 + 320), 15000, 20);
		api.stopVoiceToCS();
		await("send:false:VOICE");
		assertFalse(events.contains("send:true:VOICE"));
	}

	private static boolean longerThan(File folder, long bytes) {
		for (File f : folder.listFiles())
			if (f.length() > bytes)
				return true;
		return false;
	}

	@Test
	public void anUploadTheServerRefusesFailsOnceOnTheMainThread() throws Exception {
		File file = new File(ctx.getCacheDir(), "refused.jpg");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// Records the thread each onFailed ran on.
		final List<Thread> failed = Collections.synchronizedList(new ArrayList<Thread>());
		HttpMultipartPost post = new HttpMultipartPost(Robolectric.buildActivity(Activity.class).setup().get(), file.getPath()) {
			@Override
			public void onFailed() {
				failed.add(Thread.currentThread());
			}
		};
		post.execute(); // not logged in: the server answers 403
		// After the task finishes, onFailed must have run exactly once, on the main looper's
		// thread.
		until(() -> post.getStatus() == AsyncTask.Status.FINISHED, 10000, 10);
		assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), failed);
	}

	@Test
	public void aCancelledAgentInfoRequestStopsAndCanBeAskedAgain() throws Exception {
		api.login(user);
		await("loginSuccess");
		String url = QPlusLoginInfo.API_URL;
		// Bound to loopback on a free port; the timeout makes accept give up after 10 s instead of
		// hanging the test.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			silent.setSoTimeout(10000);
			QPlusLoginInfo.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/"; // takes requests, answers none
			GetCSInfoCommand cmd = new GetCSInfoCommand(1002);
			cmd.setListener(new HttpResutListener() {
				public void onHttpStart() {
				}

				public void onHttpFailed(String errorInfo) {
				}

				public void onHttpSuccess(HttpCommand c) {
				}

				public void onHttpCancel() {
					events.add("httpCancel");
				}
			});
			HttpTask task = cmd.execute();
			// Accepting waits until the request has connected, so the cancel that follows hits a
			// running task.
			silent.accept().close();
			task.cancel();
			await("httpCancel");
			// A new command for the same agent must still produce a task after the cancel.
			HttpTask again = new GetCSInfoCommand(1002).execute();
			assertNotNull(again);
			again.cancel();
		} finally {
			// API_URL is static and shared by the SDK, so it is restored even when an assertion
			// fails.
			QPlusLoginInfo.API_URL = url;
		}
	}

	@Test
	public void aVoiceFileAskedForTwiceIsDownloadedOnce() throws Exception {
		loginAndSession(1001);
		// A one-frame file of 32 zero bytes; the getRes event shows the client fetched it on its
		// own.
		String id = cs.sendVoice(user, new byte[32]);
		await("getRes:true");
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		OffVoiceFileDownloader.FileDownloadListner l = (ok, file, duration, taskID, attach) -> got.add(taskID + ":" + ok);
		OffVoiceFileDownloader.getInstance().downloadFile(id, l, null);
		OffVoiceFileDownloader.getInstance().downloadFile(id, l, null);
		OffVoiceFileDownloader.getInstance().downloadFile("none", l, null); // done in turn after them
		until(() -> got.contains("none:false"), 15000, 10);
		// Only the first two reports are checked: the duplicate request for id yields one success,
		// and it comes before the failure for "none".
		assertEquals(Arrays.asList(id + ":true", "none:false"), got.subList(0, 2));
	}

	/** Robolectric's AudioTrack takes no 16-bit writes and has no rate: play them as the device does. */
	@Implements(AudioTrack.class)
	public static class PlayingAudioTrack extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// Each short becomes two little-endian bytes, and the byte count returned is halved
			// back to shorts: 160 shorts become 320 bytes and return 160.
			ByteBuffer b = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
			b.asShortBuffer().put(data, offset, size);
			return native_write_byte(b.array(), 0, size * 2, AudioFormat.ENCODING_PCM_16BIT, blocking) / 2;
		}

		@Implementation
		protected int native_get_playback_rate() {
			// A fixed 8000 Hz rate.
			return 8000;
		}
	}

	@Test
	@Config(shadows = PlayingAudioTrack.class)
	public void anAgentsVoiceFileIsDownloadedAndPlaysToItsEnd() throws Exception {
		loginAndSession(1001);
		// Fifty 32-byte frames; each starts with the same byte, and the rest of each frame
		// alternates between 40 and -40 from one frame to the next.
		byte[] frames = new byte[50 * 32]; // one second of 12.2 kbit/s frames
		for (int f = 0; f < 50; f++) {
			frames[f * 32] = 0x3C;
			Arrays.fill(frames, f * 32 + 1, f * 32 + 32, (byte) (f % 2 == 0 ? 40 : -40));
		}
		cs.sendVoice(user, frames);
		await("receive:VOICE_FILE:");
		await("getRes:true");
		QPlusVoiceMessage voice = (QPlusVoiceMessage) lastGot;
		// 50 frames of 20 ms each give 1000 ms.
		assertEquals(1000, voice.getDuration());
		byte[] saved = Files.readAllBytes(voice.getResFile().toPath());
		assertArrayEquals(frames, Arrays.copyOf(saved, frames.length));
		// The trailer is appended right after the received frames.
		assertEquals("#!AMR", new String(saved, frames.length, 5));

		final AtomicLong pcmBytes = new AtomicLong();
		ShadowAudioTrack.OnAudioDataWrittenListener written = (track, audio, format) -> pcmBytes.addAndGet(audio.length);
		ShadowAudioTrack.addAudioDataListener(written);
		try {
			api.setPlayListener(listener);
			FilePlayer.getInstance().play(voice.getResFile().getPath(), true);
			await("playStart");
			await("playStop");
			assertFalse(events.contains("playError"));
			// 50 frames × 160 samples × 2 bytes = 16000 bytes, one second at 8000 Hz.
			assertEquals(50 * 160 * 2, pcmBytes.get());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(written);
			api.setPlayListener(null);
		}
	}

	/** Counts the tracks released, as a device frees their native part. */
	@Implements(AudioTrack.class)
	public static class CountedAudioTrack extends PlayingAudioTrack {
		/**
		 * Static and never reset; only the test below uses this shadow.
		 */
		static final AtomicLong released = new AtomicLong();

		@Implementation
		protected void native_release() {
			released.incrementAndGet();
		}
	}

	@Test
	@Config(shadows = CountedAudioTrack.class)
	public void playingAnotherClipLeavesNothingThatStopCannotEndAndFreesEachTrack() throws Exception {
		// Ten 32-byte frames, each with only its first byte set.
		byte[] frames = new byte[10 * 32];
		for (int f = 0; f < 10; f++)
			frames[f * 32] = 0x3C;
		File growing = new File(ctx.getCacheDir(), "growing"), whole = new File(ctx.getCacheDir(), "whole");
		Files.write(growing.toPath(), frames); // no trailer yet: its player waits for more
		// The copy adds five zero bytes past the frames.
		Files.write(whole.toPath(), Arrays.copyOf(frames, frames.length + 5));
		final AtomicLong pcmBytes = new AtomicLong();
		ShadowAudioTrack.OnAudioDataWrittenListener written = (track, audio, format) -> pcmBytes.addAndGet(audio.length);
		ShadowAudioTrack.addAudioDataListener(written);
		try {
			api.setPlayListener(listener);
			FilePlayer.getInstance().play(growing.getPath(), true);
			// Waits until all ten frames of the growing file, 3200 PCM bytes, have been written,
			// so its player is left waiting for more.
			until(() -> pcmBytes.get() >= 10 * 160 * 2, 10000, 10);
			FilePlayer.getInstance().play(whole.getPath(), true);
			FilePlayer.getInstance().stop();
			await("playStop");
			// One track per play call, and both must be released after stop.
			assertEquals(2, CountedAudioTrack.released.get());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(written);
			api.setPlayListener(null);
		}
	}

	/**
	 * Set from listener callbacks and read by the test thread, hence volatile.
	 */
	private volatile QPlusMessage lastSent, lastGot;

	/**
	 * Implements the three listener interfaces the tests register. Each callback with a body
	 * records a fixed string, adding the error, type, success flag or agent id where the tests
	 * tell cases apart; the empty ones are ignored.
	 */
	private class Events implements QPlusGeneralListener, QPlusSingleChatListener, PlayListener {
		public void onPlayStart() {
			events.add("playStart");
		}

		public void onPlaying(float seconds) {
		}

		public void onPlayStop() {
			events.add("playStop");
		}

		public void onError() {
			events.add("playError");
		}

		public void onLoginSuccess() {
			events.add("loginSuccess");
		}

		public void onLoginFailed(LoginError err) {
			events.add("loginFailed:" + err);
		}

		public void onLogout(LoginError err) {
			events.add("logout:" + err);
		}

		public void onLoginCanceled() {
			events.add("canceled");
		}

		public void onGetRes(QPlusMessage msg, boolean ok) {
			// Set before the event is added, so a test that has awaited "getRes" reads this
			// message.
			lastGot = msg;
			events.add("getRes:" + ok);
		}

		public void onReceiveMessage(QPlusMessage msg) {
			// Only TEXT messages carry their text, so a voice file is recorded as
			// "receive:VOICE_FILE:" with an empty end.
			events.add("receive:" + msg.getType() + ":" + (msg.getType() == QPlusMessageType.TEXT ? text(msg) : ""));
		}

		public void onReceiveVoiceData(QPlusVoiceMessage msg) {
		}

		public void onReceiveVoiceEnd(QPlusVoiceMessage msg) {
		}

		public void onStartVoice(QPlusVoiceMessage msg) {
			events.add("startVoice");
		}

		public void onStopVoice(QPlusVoiceMessage msg) {
			events.add("stopVoice");
		}

		public void onRecording(QPlusVoiceMessage msg, int net, long time) {
		}

		public void onRecordError(RecordError error) {
			events.add("recordError:" + error);
		}

		public void onSendMessage(boolean success, QPlusMessage msg) {
			// Set before the event is added, so a test that has awaited a send event reads this
			// message.
			lastSent = msg;
			events.add("send:" + success + ":" + msg.getType());
		}

		public void onSessionBegin(boolean success, long csId) {
			events.add("sessionBegin:" + success + ":" + csId);
		}

		public void onSessionEnd(boolean success, long csId) {
		}

		public void onNotifySessionEnd(long csId) {
		}

		public void onNotifySessionBegin(long sessionId) {
		}

		public void onChangeCS(boolean success, boolean isNew, long csId) {
		}

		public void onGetCurCSInfo(CS cs) {
			events.add("csInfo:" + cs.getName());
		}
	}
}
