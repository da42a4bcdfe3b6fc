package com.weldazo.sdk.qplus.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.sdk.qplus.api.codec.FilePlayer;
import com.weldazo.sdk.qplus.api.login.LoginError;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.api.session.QPlusSessionManager;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.enums.E_LOGIN_TYPE;
import com.weldazo.sdk.qplus.net.KeepAlive;
import com.weldazo.sdk.qplus.net.PacketQueue;
import com.weldazo.sdk.qplus.net.PipManager;
import com.weldazo.sdk.qplus.net.TcpSocket;
import com.weldazo.sdk.qplus.packets.IPacketListener;
import com.weldazo.sdk.qplus.packets.MessageID;
import com.weldazo.sdk.qplus.packets.PacketEvent;
import com.weldazo.sdk.qplus.packets.TCPPackage;
import com.weldazo.sdk.qplus.packets.in.InPacket;
import com.weldazo.sdk.qplus.packets.in.L2C_RESP_LOGIN;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_LOGIN;
import com.weldazo.sdk.qplus.packets.in.U2C_SYN_FORCE_LOGOUT;
import com.weldazo.sdk.qplus.packets.out.C2L_REQ_LOGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_NOTIFY_CLIENT_ONLINE;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_LOGIN;
import com.weldazo.sdk.qplus.utils.DataUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.StringUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection and the login: login server (3000/3001), then chat server (3002/3003), one socket
 * reader thread per connection feeding PacketQueue, keep-alive, cancel and forced logout. Results go
 * to the QPlusGeneralListeners on the main thread.
 */
public class QPlusAPI implements IPacketListener {
	private static final String TAG = "QPlusAPI";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static QPlusAPI instance = new QPlusAPI();

	private Context context;
	private String loginHost;
	private int loginPort;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<QPlusGeneralListener> listeners = new ArrayList<QPlusGeneralListener>();

	private TcpSocket tcp;
	private String userName;
	private volatile boolean online = false;
	private volatile boolean loggingIn = false;
	private volatile boolean forceLogout = false;

	public static QPlusAPI getInstance() {
		return instance;
	}

	/**
	 * Reads the login server and API URL from the manifest meta-data (QPLUS_LOGIN_HOST,
	 * QPLUS_LOGIN_PORT, QPLUS_API_URL); the System properties qplus.login.host, qplus.login.port and
	 * qplus.api.url override them.
	 */
	public void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		Bundle meta = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no meta-data: " + e.getMessage());
		}
		loginHost = setting(meta, "QPLUS_LOGIN_HOST", "qplus.login.host");
		String port = setting(meta, "QPLUS_LOGIN_PORT", "qplus.login.port");
		loginPort = port == null ? 0 : Integer.parseInt(port.trim());
		QPlusLoginInfo.API_URL = setting(meta, "QPLUS_API_URL", "qplus.api.url");
		PipManager.regBuffer(MessageID.DEFUALT);
		PacketQueue.addPacketListener(this);
		// FilePlayer posts its callbacks to the looper of the thread that loads it: load it here.
		FilePlayer.getInstance();
		QPlusSessionManager.getInstance().init(context);
	}

	private static String setting(Bundle meta, String name, String property) {
		String value = System.getProperty(property);
		if (value == null && meta != null && meta.get(name) != null) {
			value = meta.get(name).toString();
		}
		return value;
	}

	public Context getContext() {
		return context;
	}

	public boolean isOnline() {
		return online;
	}

	public void resetForceLogout() {
		forceLogout = false;
	}

	public synchronized void addListener(QPlusGeneralListener l) {
		if (l != null && !listeners.contains(l))
			listeners.add(l);
	}

	public synchronized void removeListener(QPlusGeneralListener l) {
		listeners.remove(l);
	}

	/** Starts the login in the background; a login already running or done is left alone. */
	public void login(String name) throws CSException {
		if (context == null || loginHost == null)
			throw new CSException("QPlusAPI not initialised");
		if (name == null || name.length() == 0)
			throw new CSException("empty user name");
		synchronized (this) {
			if (loggingIn || online)
				return;
			loggingIn = true;
			userName = name;
		}
		new Thread("qplus-login") {
			@Override
			public void run() {
				PacketQueue queue = PacketQueue.getInstance();
				queue.clear();
				if (!connect(loginHost, loginPort))
					return;
				C2L_REQ_LOGIN req = (C2L_REQ_LOGIN) MessageID.C2L_REQ_LOGIN.getBody();
				queue.send(req.loginVerify(TCPPackage.version, E_LOGIN_TYPE.ELT_DEVICE.ordinal(), userName,
						QPlusLoginInfo.APP_KEY, android.os.Build.SERIAL, "1.0"));
				queue.send();
			}
		}.start();
	}

	public void cancelLogin() {
		synchronized (this) {
			if (!loggingIn)
				return;
			loggingIn = false;
		}
		closeSocket();
		PacketQueue.getInstance().clear();
		dispatch(0, null);
	}

	/** Connects, hands the socket to PacketQueue and starts its reader. */
	private boolean connect(String host, int port) {
		try {
			TcpSocket s = new TcpSocket(InetAddress.getByName(host), port, CONNECT_TIMEOUT);
			synchronized (this) {
				if (!loggingIn) {
					s.setCallClose(true);
					s.close();
					return false;
				}
				tcp = s;
			}
			PacketQueue.getInstance().setConnection(s);
			PacketQueue.getInstance().setStart(true);
			startReader(s);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "connect " + host + ":" + port + " failed: " + e);
			if (loggingIn) {
				loggingIn = false;
				dispatch(2, LoginError.NETWORK_DISCONNECT);
			}
			return false;
		}
	}

	/** Reads frames [flag 1][length 2][id 2][body] and feeds them to PacketQueue. */
	private void startReader(final TcpSocket s) {
		new Thread("qplus-reader") {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(s.getInputStream());
					byte[] head = new byte[5];
					while (true) {
						in.readFully(head);
						byte[] body = new byte[DataUtil.byteToShort(head[1], head[2])];
						in.readFully(body);
						InPacket p = PipManager.getInstance().getPacket(DataUtil.byteToShort(head[3], head[4]));
						if (p == null)
							continue;
						p.setEncrypt(head[0]);
						p.setData(body);
						PacketQueue.getInstance().receive(p);
					}
				} catch (Exception e) {
					if (!s.isCallClose())
						connectionLost(s);
				}
			}
		}.start();
	}

	private void connectionLost(TcpSocket s) {
		synchronized (this) {
			if (s != tcp)
				return;
			tcp = null;
		}
		goOffline();
		// A socket the server closes after a forced logout is no network failure.
		if (!forceLogout)
			dispatch(2, s.isTimeout() ? LoginError.TIMEOUT : LoginError.NETWORK_DISCONNECT);
	}

	/** Drops the connection state; the ERROR_PACKET clears the queues and the session. */
	private void goOffline() {
		online = false;
		loggingIn = false;
		try {
			KeepAlive.stopKeepAlive(context);
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		}
		PacketQueue.getInstance().receive((InPacket) MessageID.ERROR_PACKET.getBody());
	}

	private void closeSocket() {
		TcpSocket s;
		synchronized (this) {
			s = tcp;
			tcp = null;
		}
		if (s != null) {
			s.setCallClose(true);
			try {
				s.getSocket().close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void packetEvent(PacketEvent event) {
		InPacket p = event.getSource();
		if (p instanceof L2C_RESP_LOGIN) {
			L2C_RESP_LOGIN r = (L2C_RESP_LOGIN) p;
			closeSocket();
			if (!r.isSuccessful()) {
				loggingIn = false;
				dispatch(2, LoginError.VERIFY_FAILED);
				return;
			}
			QPlusLoginInfo.UID = r.getUserID();
			QPlusLoginInfo.UKEY = StringUtil.getString(r.getKey());
			PacketQueue.setKey(r.getKey());
			if (connect(r.getIP().getHostAddress(), r.getPort())) {
				C2U_REQ_LOGIN req = (C2U_REQ_LOGIN) MessageID.C2U_REQ_LOGIN.getBody();
				PacketQueue.getInstance().send(req.loginUser(TCPPackage.version, android.os.Build.MODEL, r.getKey(),
						r.getUserID()));
			}
		} else if (p instanceof U2C_RESP_LOGIN) {
			if (((U2C_RESP_LOGIN) p).getResult() != 0) {
				loggingIn = false;
				closeSocket();
				dispatch(2, LoginError.VERIFY_FAILED);
				return;
			}
			online = true;
			loggingIn = false;
			forceLogout = false;
			KeepAlive.startKeepAlive(context);
			C2U_NOTIFY_CLIENT_ONLINE keep = (C2U_NOTIFY_CLIENT_ONLINE) MessageID.C2U_NOTIFY_CLIENT_ONLINE.getBody();
			PacketQueue.getInstance().send(keep.sendKeepAlive());
			dispatch(1, null);
		} else if (p instanceof U2C_SYN_FORCE_LOGOUT) {
			forceLogout = true;
			closeSocket();
			goOffline();
			dispatch(2, LoginError.FORCE_LOGOUT);
			dispatch(3, LoginError.FORCE_LOGOUT);
		}
	}

	/** 0 canceled, 1 success, 2 failed, 3 logout: on the main thread. */
	private void dispatch(final int what, final LoginError err) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				QPlusGeneralListener[] ls;
				synchronized (QPlusAPI.this) {
					ls = listeners.toArray(new QPlusGeneralListener[0]);
				}
				for (QPlusGeneralListener l : ls) {
					switch (what) {
					case 0:
						l.onLoginCanceled();
						break;
					case 1:
						l.onLoginSuccess();
						break;
					case 2:
						l.onLoginFailed(err);
						break;
					case 3:
						l.onLogout(err);
						break;
					}
				}
			}
		});
	}

	/** A downloaded resource (a received voice file) for the general listeners. */
	public void notifyGetRes(final QPlusMessage msg, final boolean ok) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				QPlusGeneralListener[] ls;
				synchronized (QPlusAPI.this) {
					ls = listeners.toArray(new QPlusGeneralListener[0]);
				}
				for (QPlusGeneralListener l : ls)
					l.onGetRes(msg, ok);
			}
		});
	}
}
