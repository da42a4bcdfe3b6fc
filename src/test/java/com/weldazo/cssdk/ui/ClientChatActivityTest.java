/*
 * Exercises the customer-service chat screen end to end. It covers login progress and the agent's
 * title and head, sending text with smileys, pictures and voice, rows received from the agent,
 * pulling down for older history, failure reports, the re-login offer on network loss, and the
 * floating entry that reopens the chat. Each test starts the stub servers, opens the chat through
 * CSAPIFactory and builds ClientChatActivity from the intent that call started. The helpers find
 * the message list inside chat_page, unwrap its header adapter to read QPlusMessage rows, and tell
 * sent rows from received ones by right gravity.
 */
package com.weldazo.cssdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldazo.cssdk.main.CSAPIFactory;
import com.weldazo.sdk.qplus.api.ChatServers;
import com.weldazo.sdk.qplus.api.InnerAPIFactory;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.api.ServiceUtil;
import com.weldazo.sdk.qplus.api.codec.Microphone;
import com.weldazo.sdk.qplus.api.codec.RecorderTask;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusTextMessage;
import com.weldazo.sdk.qplus.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.cs.CsServers;

/** The chat screen, opened through CSAPIFactory as the host app does, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientChatActivityTest {
	private CsServers cs;
	private Application app;
	/**
	 * The name returned by init; the started intent's CS_USER_NAME extra must match it.
	 */
	private String user;
	/**
	 * Controller of the open chat; tearDown destroys it unless the test has done so already.
	 */
	private ActivityController<ClientChatActivity> chat;

	@Before
	public void setUp() throws Exception {
		cs = ChatServers.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (chat != null && !chat.get().isDestroyed())
			chat.pause().stop().destroy();
		ServiceUtil.hidePopEnter(app);
		cs.stop();
		waitFor("offline", () -> !InnerAPIFactory.getInnerAPI().isOnline());
		ShadowAudioRecord.clearSource();
	}

	/** As AppContext.startCs: init with no account, then startCS with the name it gave. */
	private ClientChatActivity open() throws Exception {
		user = CSAPIFactory.getCSAPI().init(app, null);
		CSAPIFactory.getCSAPI().startCS(app, user);
		// The intent startCS produced is taken from the application's queue of started activities.
		return openFrom(shadowOf(app).getNextStartedActivity());
	}

	private ClientChatActivity openFrom(Intent started) {
		// The intent must target ClientChatActivity for the current user; setup then runs create,
		// start and resume.
		assertEquals(ClientChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(user, started.getStringExtra("CS_USER_NAME"));
		chat = Robolectric.buildActivity(ClientChatActivity.class, started).setup();
		return chat.get();
	}

	private ClientChatActivity openOnline(String title) throws Exception {
		ClientChatActivity a = open();
		TextView name = a.findViewById(R.id.chatwith_name);
		// Ready means both the expected title and an adapter on the list; tests that read rows
		// need both.
		waitFor("title " + title, () -> title.equals(name.getText().toString()) && adapter(a) != null);
		return a;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		// The real sleep gives background threads time to answer; an interrupt is ignored.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		// the main looper's clock moves with real time, so delayed messages (e.g. the head reload) run
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	private static void waitFor(String what, Callable<Boolean> done) {
		// Checks every 10 ms or so, failing with the label after 15 seconds. An exception from the
		// check is rethrown wrapped in AssertionError, while the timeout's own AssertionError is
		// an Error and passes through as it is.
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!done.call()) {
				assertTrue("waited for " + what, System.currentTimeMillis() < deadline);
				idle(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity a) {
		// The message list is the CSListView child of chat_page; null while the page has none.
		ViewGroup page = a.findViewById(R.id.chat_page);
		for (int i = 0; i < page.getChildCount(); i++)
			if (page.getChildAt(i) instanceof CSListView)
				return (ListView) page.getChildAt(i);
		return null;
	}

	private static android.widget.BaseAdapter adapter(Activity a) {
		ListView l = list(a);
		// The cast relies on the list having header views, which makes its adapter a
		// HeaderViewListAdapter; the wrapped BaseAdapter holds the messages.
		return l == null || l.getAdapter() == null ? null
				: (android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	private static QPlusMessage last(Activity a) {
		android.widget.BaseAdapter ad = adapter(a);
		// Needs at least one row; an empty adapter would ask for index -1.
		return (QPlusMessage) ad.getItem(ad.getCount() - 1);
	}

	/** The adapter's row for position p. */
	private static View row(Activity a, int p) {
		// With no convertView the row is built fresh, so it reflects the adapter's current data
		// even before the list redraws.
		return adapter(a).getView(p, null, list(a));
	}

	private static boolean sentSide(View row) {
		// The mask keeps only the horizontal bits, so RIGHT combined with a vertical gravity still
		// counts as the sent side.
		return (((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
	}

	private static void touch(View v, int action) {
		// A touch at (10, 10) inside the view, stamped with the current uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	private byte[] png() throws Exception {
		// The picture file is read relative to the working directory.
		return Files.readAllBytes(new File("stubs/data/cs/head1002.png").toPath());
	}

	@Test
	public void loginProgressThenTheAgentsTitleAndHead() throws Exception {
		cs.setAgentOnline(1001, false); // agent 1002's head picture is fetched by no other test
		ClientChatActivity a = open();
		ProgressDialog progress = null;
		// The last ProgressDialog among the dialogs shown is the login progress.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = (ProgressDialog) d;
		assertEquals("正在登录，请稍候...", shadowOf(progress).getMessage().toString());
		TextView name = a.findViewById(R.id.chatwith_name);
		waitFor("online title", () -> "在线客服对话中".equals(name.getText().toString()));
		// The progress closes once the online title shows.
		assertFalse(progress.isShowing());
		// mResource holds the id passed to setImageResource and reads 0 once a drawable or bitmap
		// replaces it.
		ImageView head = a.findViewById(R.id.img_customer_head);
		// the agent's own picture, fetched with newGetRes, replaces the default head
		waitFor("agent's head", () -> head.getDrawable() != null && (int) ReflectionHelpers.getField(head, "mResource") == 0);
	}

	@Test
	public void withNoAgentOnlineTheTitleAsksForAMessage() throws Exception {
		cs.setAgentOnline(1001, false);
		cs.setAgentOnline(1002, false);
		// With both agents offline, the offline title shows on the first open and again after
		// reopening from the floating entry.
		ClientChatActivity b = reopenByTheFloatingEntry(openOnline("客服离线请留言"));
		TextView name = b.findViewById(R.id.chatwith_name);
		waitFor("offline title again", () -> "客服离线请留言".equals(name.getText().toString()));
	}

	@Test
	public void aTextWithASmileyIsSentAndAnEmptyOneIsNot() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		EditText input = a.findViewById(R.id.layout_chat_msg);
		input.setText("你好");
		input.setSelection(2); // the cursor after the typed text
		a.findViewById(R.id.concrol_face_png).performClick();
		GridView faces = a.findViewById(R.id.chat_face_list);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Face 2, counted from 0, is inserted at the cursor as [s3], drawn by an ImageSpan.
		faces.performItemClick(null, 2, 2);
		assertEquals("你好[s3]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		a.findViewById(R.id.layout_chat_sentMsg).performClick();
		waitFor("agent got it", () -> cs.texts(user).contains("你好[s3]"));
		// The input is cleared after sending.
		assertEquals("", input.getText().toString());
		int rows = adapter(a).getCount();
		View r = row(a, rows - 1);
		assertTrue(sentSide(r));
		CharSequence shown = ((TextView) r.findViewById(R.id.sdk_text)).getText();
		assertEquals("你好[s3]", shown.toString());
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		waitFor("sent confirmed", () -> !last(a).isSending());
		// Once confirmed, the sent row's state view is GONE.
		assertEquals(View.GONE, row(a, rows - 1).findViewById(R.id.sdk_state).getVisibility());

		// A second send from the emptied input reaches no one and adds no row.
		a.findViewById(R.id.layout_chat_sentMsg).performClick();
		idle(300);
		assertEquals(1, cs.texts(user).size());
		assertEquals(rows, adapter(a).getCount());
	}

	@Test
	public void aSendNeverConfirmedIsMarkedFailed() throws Exception {
		user = CSAPIFactory.getCSAPI().init(app, null);
		CSAPIFactory.getCSAPI().startCS(app, user);
		QPlusTextMessage lost = new QPlusTextMessage();
		lost.setContent("没发出去".getBytes("UTF-8"));
		DBManager.getInstance().insert(lost); // kept in the history, its answer never came
		ClientChatActivity a = openFrom(shadowOf(app).getNextStartedActivity());
		waitFor("history", () -> adapter(a) != null && adapter(a).getCount() > 0);
		View r = row(a, 0);
		assertTrue(sentSide(r));
		// A stored message whose sending was never confirmed shows on the sent side with the 发送失败
		// state visible.
		assertEquals(View.VISIBLE, r.findViewById(R.id.sdk_state).getVisibility());
		assertEquals("发送失败", ((TextView) r.findViewById(R.id.sdk_state)).getText().toString());
	}

	@Test
	public void theAgentsTextAndPicturesShowAsReceivedRows() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		int before = adapter(a).getCount();
		cs.sendText(user, "在的，您请说");
		cs.sendPicture(user, png());
		cs.sendBigPicture(user, png(), png());
		// Three new rows: the text at before, then two pictures at before + 1 and before + 2.
		waitFor("three rows", () -> adapter(a).getCount() == before + 3);
		View text = row(a, before);
		assertFalse(sentSide(text));
		assertEquals("在的，您请说", ((TextView) text.findViewById(R.id.sdk_text)).getText().toString());
		for (int p = before + 1; p <= before + 2; p++) {
			View pic = row(a, p);
			assertFalse(sentSide(pic));
			assertNotNull(((ImageView) pic.findViewById(R.id.sdk_pic)).getDrawable());
		}
		// the big picture's thumbnail opens the picture, fetched from its link
		row(a, before + 2).findViewById(R.id.sdk_bubble).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The big picture downloads in the background; it is done once its file is the same size
		// as the source PNG.
		waitFor("big picture fetched", () -> {
			File f = ((com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage) adapter(a).getItem(before + 2)).getResFile();
			return f != null && f.length() == png().length;
		});
	}

	@Test
	public void pullingDownLoadsOlderMessagesUntilNoneRemain() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		for (int i = 1; i <= 6; i++)
			cs.sendText(user, "消息" + i);
		// The six texts plus the welcome row make 7.
		waitFor("six texts", () -> adapter(a).getCount() == 7);
		// Closing and reopening makes the screen start again from stored history.
		chat.pause().stop().destroy();
		ServiceUtil.hidePopEnter(app);

		ClientChatActivity b = openFrom(new Intent(app, ClientChatActivity.class).putExtra("CS_USER_NAME", user));
		waitFor("newest page", () -> adapter(b) != null);
		// On reopening, only the newest page of 3 rows loads; one pull brings in the other 4,
		// making 7.
		assertEquals(3, adapter(b).getCount());
		ListView l = list(b);
		// Giving the list a size lets the pull gesture act on it.
		l.layout(0, 0, 480, 800);
		pull(l);
		waitFor("older rows", () -> adapter(b).getCount() == 7);
		// Adapter position 0 is the header, which now reports that no older messages remain; a
		// second pull leaves it as it is.
		TextView header = (TextView) ((android.widget.HeaderViewListAdapter) l.getAdapter()).getView(0, null, l);
		assertEquals("没有更早的消息了", header.getText().toString());
		pull(l);
		idle(100);
		assertEquals("没有更早的消息了", header.getText().toString());
	}

	private static void pull(ListView l) {
		// Down at y 10, moves to y 200 and then 400, up at 400: a 390-pixel drag downward.
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void aGalleryPictureGoesThroughTheEditorAndIsSent() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		a.findViewById(R.id.concrol_picture_png).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The picture button starts a GET_CONTENT pick for a result; the result is delivered here
		// with a file URI.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor instanceof ImageEditorDialog && editor.isShowing());
		// Submitting the editor sends the picture; the agent's count and a last row of type
		// SMALL_IMAGE confirm it.
		editor.findViewById(R.id.submit).performClick();
		waitFor("agent got the picture", () -> cs.pictures(user).size() == 1);
		waitFor("sent row", () -> last(a).getType() == QPlusMessageType.SMALL_IMAGE);
		assertFalse(editor.isShowing());
		assertTrue(sentSide(row(a, adapter(a).getCount() - 1)));
	}

	@Test
	public void aPickedPictureWithNoFilePathIsReportedAsAFailure() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		Robolectric.setupContentProvider(NoPathProvider.class, "picker");
		a.findViewById(R.id.concrol_picture_png).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/1")));
		idle(10);
		// No editor stays open, and the toast reports the file error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("文件出错！", ShadowToast.getTextOfLatestToast());
	}

	/** As a document picker's provider: its rows have a name but no _data (file path) column. */
	public static class NoPathProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Any query returns one row that holds only the display name.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "picked.png" });
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		/**
		 * insert returns null, and delete and update return 0.
		 */
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void backPressedWhileThePictureIsProcessedStillSendsIt() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		a.findViewById(R.id.concrol_picture_png).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File picked = new File(app.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the processing waits until the back presses
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (int i = 0; i < 2; i++) { // back, each to the topmost dialog shown
			Dialog top = null;
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing())
					top = d;
			// Each press goes to the last dialog in shown order that is still showing.
			top.onBackPressed();
		}
		// The held processing task then runs on its own thread after the two back presses; the
		// picture must still reach the agent.
		new Thread(held.get(0)).start();
		waitFor("agent got the picture", () -> cs.pictures(user).size() == 1);
	}

	@Test
	public void aCameraThatSavedNoPictureIsReportedAndOpensNoEditor() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		// the capture request (code 1) comes back done, with no picture saved at the camera file
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("文件出错！", ShadowToast.getTextOfLatestToast());
		// Whatever dialog was shown last is not an editor.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ImageEditorDialog);
	}

	@Test
	public void holdingTheVoiceButtonRecordsAndReleasingSends() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		// Installed before recording starts; tearDown clears the audio source again.
		Microphone.install();
		// The voice control makes the hold-to-talk button visible.
		a.findViewById(R.id.concrol_voice_png).performClick();
		TextView button = a.findViewById(R.id.btn_chat_sentVoice);
		assertEquals(View.VISIBLE, button.getVisibility());
		int rows = adapter(a).getCount();
		touch(button, MotionEvent.ACTION_DOWN);
		// A 400 ms hold is the too-short case.
		idle(400);
		touch(button, MotionEvent.ACTION_UP);
		idle(1000); // too short: dropped, not sent (a sent clip reaches the agent within 500 ms)
		assertEquals(0, cs.voiceFiles(user).size());
		assertEquals(rows, adapter(a).getCount());
		// Nothing is stored either: the count of stored messages older than Long.MAX_VALUE, which
		// is all of them, still equals the row count.
		assertEquals(rows, DBManager.getInstance().countOlder(Long.MAX_VALUE));
		// A new recording waits until RecorderTask reports it is free.
		waitFor("recorder free", RecorderTask::isOK);
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals("松开结束语音", button.getText().toString());
		// A 2-second hold is long enough for the clip to be sent.
		idle(2000);
		touch(button, MotionEvent.ACTION_UP);
		assertEquals("按住发送语音", button.getText().toString());
		waitFor("agent got the voice", () -> cs.voiceFiles(user).size() == 1);
		// The voice row must also leave the sending state.
		waitFor("sent voice row", () -> last(a).getType() == QPlusMessageType.VOICE && !last(a).isSending());
		assertTrue(sentSide(row(a, adapter(a).getCount() - 1)));
	}

	@Test
	public void tappingAReceivedVoicePlaysIt() throws Exception {
		ClientChatActivity a = openOnline("在线客服对话中");
		// 50 frames of 32 bytes, 1600 bytes in all, sent to the user as the agent's voice.
		byte[] frames = new byte[50 * 32];
		for (int f = 0; f < 50; f++) {
			frames[f * 32] = 0x3C;
			Arrays.fill(frames, f * 32 + 1, f * 32 + 32, (byte) (f % 2 == 0 ? 40 : -40));
		}
		cs.sendVoice(user, frames);
		waitFor("voice downloaded", () -> ((TextView) row(a, adapter(a).getCount() - 1).findViewById(R.id.sdk_voice))
				.getText().toString().equals("▶ 语音 1\""));
		View bubble = row(a, adapter(a).getCount() - 1).findViewById(R.id.sdk_bubble);
		// The first tap starts playback, and the label switches at once to 播放中.
		bubble.performClick();
		assertTrue(((TextView) row(a, adapter(a).getCount() - 1).findViewById(R.id.sdk_voice)).getText().toString()
				.startsWith("■ 播放中"));
		// a second tap stops it; the player's stop callback clears the playing row
		row(a, adapter(a).getCount() - 1).findViewById(R.id.sdk_bubble).performClick();
		waitFor("stopped", () -> ((TextView) row(a, adapter(a).getCount() - 1).findViewById(R.id.sdk_voice)).getText()
				.toString().startsWith("▶"));
	}

	@Test
	public void aNetworkFailureOffersToLogInAgain() throws Exception {
		openOnline("在线客服对话中");
		// Stopping the servers under an open chat brings up the network-error alert with a
		// re-login button.
		cs.stop();
		waitFor("re-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络错误", shadowOf(d).getMessage().toString());
		assertEquals("重新登录", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void leavingShowsTheFloatingEntryWhichReopensTheChat() throws Exception {
		ClientChatActivity b = reopenByTheFloatingEntry(openOnline("在线客服对话中"));
		TextView name = b.findViewById(R.id.chatwith_name);
		ImageView head = b.findViewById(R.id.img_customer_head);
		// After reopening, the title, the adapter and the agent's own head (mResource 0) all come
		// back.
		waitFor("the session's title and agent's head again", () -> "在线客服对话中".equals(name.getText().toString())
				&& adapter(b) != null && head.getDrawable() != null && (int) ReflectionHelpers.getField(head, "mResource") == 0);
		assertEquals(1, adapter(b).getCount()); // the first open's welcome row, no second one
	}

	/** Leaves the chat by its back button, then the floating entry it leaves behind opens it again. */
	private ClientChatActivity reopenByTheFloatingEntry(ClientChatActivity a) {
		a.findViewById(R.id.btn_chat_back).performClick();
		// The back button finishes the activity; the controller then destroys it, leaving the
		// floating entry as a window view.
		assertTrue(a.isFinishing());
		chat.pause().stop().destroy();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View entry = null;
		// The entry is found among the views added through the WindowManager, as the TextView
		// reading 客服.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v instanceof TextView && "客服".equals(((TextView) v).getText().toString()))
				entry = v;
		assertNotNull(entry);
		entry.performClick();
		ClientChatActivity b = openFrom(shadowOf(app).getNextStartedActivity());
		// Once the chat is open again, the entry is no longer among the window views.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			assertFalse(v == entry);
		return b;
	}
}
