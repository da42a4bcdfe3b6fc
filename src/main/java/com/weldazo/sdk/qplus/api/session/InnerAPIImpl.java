package com.weldazo.sdk.qplus.api.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.InnerAPI;
import com.weldazo.sdk.qplus.api.QPlusAPI;
import com.weldazo.sdk.qplus.api.codec.FilePlayer;
import com.weldazo.sdk.qplus.api.codec.PlayListener;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusTextMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.beans.CS;
import com.weldazo.sdk.qplus.db.DBManager;
import com.weldazo.sdk.qplus.net.http.HttpResutListener;
import com.weldazo.sdk.qplus.net.http.command.GetCSInfoCommand;
import com.weldazo.sdk.qplus.net.http.command.GetWelcomeMsgCommand;
import com.weldazo.sdk.qplus.net.http.command.HttpCommand;
import com.weldazo.sdk.qplus.utils.OffVoiceFileDownloader;
import com.weldazo.sdk.qplus.utils.StringUtil;
import com.weldazo.sdk.qplus.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The InnerAPI the chat screen calls: login through QPlusAPI, the session through
 * QPlusSessionManager, and the one live list of messages kept with the database.
 */
public class InnerAPIImpl implements InnerAPI {
	private static final int UI_TAIL = 0, UI_REFRESH = 1, UI_STOP_RECORD = 2;
	private static InnerAPIImpl instance = new InnerAPIImpl();

	private final Handler main = new Handler(Looper.getMainLooper());
	/** The live list: older pages are added at its head, new messages at its tail. */
	private final List<QPlusMessage> messages = new ArrayList<QPlusMessage>();
	private long oldestId = Long.MAX_VALUE;
	private final Map<Long, CS> csCache = new HashMap<Long, CS>();
	private volatile Activity ui;

	public static InnerAPIImpl getInstance() {
		return instance;
	}

	private QPlusSessionManager manager() {
		return QPlusSessionManager.getInstance();
	}

	@Override
	public void startUI(Activity activity) {
		ui = activity;
	}

	@Override
	public void destroyUI(Activity activity) {
		if (ui == activity)
			ui = null;
	}

	@Override
	public void addQPlusGeneralListener(QPlusGeneralListener listener) {
		QPlusAPI.getInstance().addListener(listener);
	}

	@Override
	public void removeQPlusGeneralListener(QPlusGeneralListener listener) {
		QPlusAPI.getInstance().removeListener(listener);
	}

	@Override
	public void addSingleChatListener(QPlusSingleChatListener listener) {
		manager().handler.addListener(listener);
	}

	@Override
	public void removeSingleChatListener(QPlusSingleChatListener listener) {
		manager().handler.removeListener(listener);
	}

	@Override
	public boolean isOnline() {
		return QPlusAPI.getInstance().isOnline();
	}

	@Override
	public void resetForceLogout() {
		QPlusAPI.getInstance().resetForceLogout();
	}

	@Override
	public void cancelLogin() {
		QPlusAPI.getInstance().cancelLogin();
	}

	@Override
	public void login(String userName) throws CSException {
		QPlusAPI.getInstance().login(userName);
	}

	@Override
	public boolean getCs(Context context, String originTag) {
		return manager().getCs(originTag);
	}

	@Override
	public List<QPlusMessage> getMessages(boolean fromDB, int[] out, int count) {
		synchronized (messages) {
			DBManager db = DBManager.getInstance();
			List<QPlusMessage> page = fromDB ? db.getMessages(oldestId, count) : new ArrayList<QPlusMessage>();
			if (!page.isEmpty()) {
				oldestId = page.get(0).getId();
				messages.addAll(0, page);
			}
			out[0] = page.size();
			out[1] = db.countOlder(oldestId);
			db.markRead();
		}
		return messages;
	}

	@Override
	public void setPlayListener(PlayListener listener) {
		FilePlayer.getInstance().setListener(listener);
	}

	@Override
	public void startVoiceToCS() {
		QPlusOneSession s = manager().session;
		if (s != null)
			s.startVoice();
	}

	@Override
	public void stopVoiceToCS() {
		QPlusOneSession s = manager().session;
		if (s != null)
			s.stopVoice();
	}

	@Override
	public void sendTextMessageToCS(String text) {
		QPlusOneSession s = manager().session;
		if (s == null)
			return;
		QPlusTextMessage msg = new QPlusTextMessage();
		msg.setContent(StringUtil.getBytes(text));
		msg.setDate(TimeUtil.getCurrentTime());
		msg.setRead(true);
		msg.setReceivedMsg(false);
		msg.setCustomerServiceID(s.getCustomerServiceID());
		store(msg);
		s.sendTextMessage(msg);
	}

	@Override
	public void sendPicMessageToCS(byte[] data, boolean isBig, String url, String path) {
		QPlusOneSession s = manager().session;
		QPlusMessage msg = QPlusSession.createImageMessage(data, isBig, url, path);
		if (s == null || msg == null)
			return;
		msg.setCustomerServiceID(s.getCustomerServiceID());
		store(msg);
		s.sendPicMessage(msg);
	}

	@Override
	public void stopPlayVoiceWithoutCallback() {
		FilePlayer.getInstance().stopWithoutCallBack();
	}

	/** The floating entry shows when the chat screen closes while still logged in. */
	@Override
	public boolean isShowPopEnter() {
		return isOnline();
	}

	/** From memory or tbl_csinfo; else null now, and MSG_CS_INFO_CHANGE once GetCSInfo answers. */
	@Override
	public CS getCSInfo(long csId) {
		if (csId == 0)
			return null;
		synchronized (csCache) {
			CS cs = csCache.get(csId);
			if (cs == null && (cs = DBManager.getInstance().getCS(csId)) != null)
				csCache.put(csId, cs);
			if (cs != null)
				return cs;
		}
		final GetCSInfoCommand cmd = new GetCSInfoCommand(csId);
		cmd.setListener(new Result() {
			@Override
			public void onHttpSuccess(HttpCommand c) {
				CS cs = cmd.getCs();
				synchronized (csCache) {
					csCache.put(cs.getId(), cs);
				}
				DBManager.getInstance().saveCS(cs);
				manager().post(QPlusSession.MSG_CS_INFO_CHANGE, 0, 0, cs);
			}
		});
		cmd.execute();
		return null;
	}

	/** The session began: the agent's info is fetched and the welcome text shows as its first message. */
	void onSessionBegin(final long csId) {
		getCSInfo(csId);
		GetWelcomeMsgCommand cmd = new GetWelcomeMsgCommand(QPlusLoginInfo.APP_KEY);
		cmd.setListener(new Result() {
			@Override
			public void onHttpSuccess(HttpCommand c) {
				showWelcome(csId);
			}

			@Override
			public void onHttpFailed(String errorInfo) {
				showWelcome(csId);
			}
		});
		if (cmd.execute() == null)
			showWelcome(csId);
	}

	private void showWelcome(long csId) {
		final QPlusTextMessage msg = new QPlusTextMessage();
		msg.setContent(StringUtil.getBytes(csId == 0 ? GetWelcomeMsgCommand.getofflineWelcome()
				: GetWelcomeMsgCommand.getWelcome()));
		msg.setDate(TimeUtil.getCurrentTime());
		msg.setRead(true);
		msg.setReceivedMsg(true);
		msg.setCustomerServiceID(csId);
		append(msg);
	}

	/** An agent's message: stored, shown, and a voice file is downloaded. */
	void onReceive(QPlusMessage msg) {
		msg.setRead(ui != null);
		store(msg);
		if (msg.getType() == QPlusMessageType.VOICE_FILE) {
			OffVoiceFileDownloader.getInstance().downloadFile(((QPlusVoiceMessage) msg).getResID(),
					new OffVoiceFileDownloader.FileDownloadListner() {
						@Override
						public void onVoiceFileDownloaded(boolean ok, File file, int duration, String taskID,
								Object attach) {
							QPlusVoiceMessage v = (QPlusVoiceMessage) attach;
							if (ok) {
								v.setResFile(file);
								v.setDuration(duration);
								v.setDownProgress(100);
								DBManager.getInstance().update(v, true);
							}
							QPlusAPI.getInstance().notifyGetRes(v, ok);
							notifyUI(UI_REFRESH);
						}
					}, msg);
		}
	}

	/** Runs on the main thread before SingleChatHandler dispatches the what-code. */
	void onSessionMessage(Message m) {
		switch (m.what) {
		case QPlusSession.MSG_START_VOICE:
			store((QPlusMessage) m.obj);
			break;
		case QPlusSession.MSG_RECORD_STOP:
			DBManager.getInstance().update((QPlusMessage) m.obj, false);
			notifyUI(UI_STOP_RECORD);
			notifyUI(UI_REFRESH);
			break;
		case QPlusSession.MSG_RECORD_ERROR:
			notifyUI(UI_STOP_RECORD);
			break;
		case QPlusSession.MSG_SEND_MSG:
			QPlusMessage msg = (QPlusMessage) m.obj;
			if (msg != null) {
				msg.setSending(false);
				DBManager.getInstance().update(msg, m.arg1 == 0);
				notifyUI(UI_REFRESH);
			}
			break;
		}
	}

	private void store(QPlusMessage msg) {
		DBManager.getInstance().insert(msg);
		append(msg);
	}

	private void append(final QPlusMessage msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				synchronized (messages) {
					if (msg.getId() > 0)
						oldestId = Math.min(oldestId, msg.getId());
					messages.add(msg);
				}
				notifyUI(UI_TAIL);
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			main.post(r);
	}

	/**
	 * The screen joins here: every moment the live list changed (UI_TAIL: a message was added, scroll
	 * to the tail; UI_REFRESH: a message changed) or the recording stopped (UI_STOP_RECORD) comes
	 * through this one method, on the main thread, with the activity kept by startUI.
	 */
	private void notifyUI(final int what) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Activity a = ui;
				if (a == null)
					return;
				if (!(a instanceof ClientChatActivity))
					return;
				ClientChatActivity chat = (ClientChatActivity) a;
				switch (what) {
				case UI_TAIL:
					chat.refreshToTail();
					break;
				case UI_REFRESH:
					chat.refreshList();
					break;
				case UI_STOP_RECORD:
					chat.stopRecord();
					break;
				}
			}
		});
	}

	private static class Result implements HttpResutListener {
		public void onHttpStart() {
		}

		public void onHttpFailed(String errorInfo) {
		}

		public void onHttpSuccess(HttpCommand cmd) {
		}

		public void onHttpCancel() {
		}
	}
}
