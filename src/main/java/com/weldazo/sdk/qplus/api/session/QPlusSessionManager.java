/*
 * Keeps at most one customer-service session and feeds it from incoming packets. init binds a
 * SingleChatHandler to the calling thread's looper and registers for packets. getCs either
 * announces the current session again or sends one start request, and the requesting flag blocks
 * further requests until the response or an ERROR_PACKET clears it. packetEvent handles the begin
 * response and connection errors at any time, but handles the other chat packets only while a
 * session exists and drops them otherwise. Results reach the UI only through the handler, so init
 * must run before getCs or any packet arrives.
 */
package com.weldazo.sdk.qplus.api.session;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.weldazo.sdk.qplus.api.QPlusAPI;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.net.PacketQueue;
import com.weldazo.sdk.qplus.packets.IPacketListener;
import com.weldazo.sdk.qplus.packets.MessageID;
import com.weldazo.sdk.qplus.packets.PacketEvent;
import com.weldazo.sdk.qplus.packets.in.ERROR_PACKET;
import com.weldazo.sdk.qplus.packets.in.InPacket;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_CHANGE_CS;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_CHAT_RECVMSG;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_SESSION_END;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHANGE_CS;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_SENDMSG;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_VOICEBEGIN;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_VOICEEND;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CUSTOMER_SERVICE;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_SESSION_END;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CUSTOMER_SERVICE;
import com.weldazo.sdk.qplus.utils.StringUtil;

/**
 * Routes the session packets to the one customer-service session and posts the what-codes that
 * SingleChatHandler turns into QPlusSingleChatListener callbacks on the main thread.
 */
public class QPlusSessionManager implements IPacketListener {
	private static QPlusSessionManager instance = new QPlusSessionManager();

	private Context context;
	SingleChatHandler handler;
	/**
	 * Written under the lock or from packetEvent and read without the lock, so packetEvent copies
	 * it once and works on that copy.
	 */
	volatile QPlusOneSession session;
	/**
	 * Set when a start request goes out. Cleared only by the customer-service response or an
	 * ERROR_PACKET, so at most one request is in flight.
	 */
	private boolean requesting = false;

	public static QPlusSessionManager getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/** Must run on the main thread: the handler takes the current looper. */
	public void init(Context ctx) {
		context = ctx;
		// A second init on the same thread keeps the existing handler. A call from a thread with a
		// different looper replaces it.
		if (handler == null || handler.getLooper() != Looper.myLooper()) {
			handler = new SingleChatHandler() {
				@Override
				public void dispatchMessage(Message msg) {
					// Every message goes through InnerAPIImpl before the normal dispatch, and that
					// includes the runnables posted below.
					InnerAPIImpl.getInstance().onSessionMessage(msg);
					super.dispatchMessage(msg);
				}
			};
		}
		PacketQueue.addPacketListener(this);
	}

	/** True when a session exists (announced again for a reopened screen); else asks the chat server for one when online. */
	synchronized boolean getCs(String originTag) {
		if (session != null) {
			// arg1 0 marks a successful begin, so a reopened screen gets the same callback as a
			// new session.
			post(QPlusSession.MSG_SESSION_BEGIN, 0, 0, session.getCustomerServiceID());
			return true;
		}
		if (QPlusAPI.getInstance().isOnline() && !requesting) {
			requesting = true;
			C2U_REQ_CUSTOMER_SERVICE req = (C2U_REQ_CUSTOMER_SERVICE) MessageID.C2U_REQ_CUSTOMER_SERVICE.getBody();
			PacketQueue.getInstance().send(req.startSession(StringUtil.getBytes(originTag)));
		}
		// False covers three cases: a request was just sent, one is already pending, or the client
		// is offline.
		return false;
	}

	void post(int what, int arg1, int arg2, Object obj) {
		// Needs init to have run, because handler is null before it.
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	private void endSession() {
		QPlusOneSession s = session;
		// The field is cleared before release and stopVoice, so packets that arrive meanwhile
		// already see no session.
		session = null;
		if (s != null) {
			s.release();
			s.stopVoice();
		}
	}

	@Override
	public void packetEvent(PacketEvent event) {
		InPacket p = event.getSource();
		QPlusOneSession s = session;
		if (p instanceof ERROR_PACKET) {
			synchronized (this) {
				requesting = false;
				// The session is dropped without any what-code being posted.
				endSession();
			}
		} else if (p instanceof U2C_RESP_CUSTOMER_SERVICE) {
			U2C_RESP_CUSTOMER_SERVICE r = (U2C_RESP_CUSTOMER_SERVICE) p;
			synchronized (this) {
				requesting = false;
				// Any non-zero result leaves no session, but the begin message is still posted
				// with that result in arg1.
				if (r.getResult() == 0)
					session = new QPlusOneSession(r.getCustomerServiceID(), r.getSessionID(), handler);
			}
			if (r.getResult() == 0)
				InnerAPIImpl.getInstance().onSessionBegin(r.getCustomerServiceID());
			post(QPlusSession.MSG_SESSION_BEGIN, r.getResult(), 0, r.getCustomerServiceID());
		} else if (s == null) {
			return;
		} else if (p instanceof U2C_RESP_CHAT_SENDMSG) {
			s.onSendMessage(((U2C_RESP_CHAT_SENDMSG) p).getResult());
		} else if (p instanceof U2C_NOTIFY_CHAT_RECVMSG) {
			U2C_NOTIFY_CHAT_RECVMSG n = (U2C_NOTIFY_CHAT_RECVMSG) p;
			// The wire type is an ordinal of QPlusMessageType. For example, with three enum values
			// a type of 3 is dropped.
			if (n.getType() >= QPlusMessageType.values().length)
				return;
			QPlusMessage msg = QPlusSession.onReceiveMessage(QPlusMessageType.values()[n.getType()], n.getDate(),
					n.getContent());
			if (msg == null)
				return;
			msg.setReceivedMsg(true);
			// A received message is tagged with the agent of the current session.
			msg.setCustomerServiceID(s.getCustomerServiceID());
			InnerAPIImpl.getInstance().onReceive(msg);
			post(QPlusSession.MSG_RECEIVE_MSG, 0, 0, msg);
		} else if (p instanceof U2C_RESP_CHAT_VOICEBEGIN) {
			U2C_RESP_CHAT_VOICEBEGIN r = (U2C_RESP_CHAT_VOICEBEGIN) p;
			s.onSendVoiceStart(r.getResult(), r.getSessionID());
		} else if (p instanceof U2C_RESP_CHAT_VOICEEND) {
			s.onSendVoiceEnd(((U2C_RESP_CHAT_VOICEEND) p).getResult());
		} else if (p instanceof U2C_RESP_CHANGE_CS) {
			U2C_RESP_CHANGE_CS r = (U2C_RESP_CHANGE_CS) p;
			if (r.getResult() == 0)
				s.setCustomerServiceID(r.getCustomerServiceID());
			// arg2 0 marks the answer to this client's own change request.
			post(QPlusSession.MSG_SESSION_CHANGE, r.getResult(), 0, r.getCustomerServiceID());
		} else if (p instanceof U2C_NOTIFY_CHANGE_CS) {
			long cs = ((U2C_NOTIFY_CHANGE_CS) p).getCustomerServiceID();
			s.setCustomerServiceID(cs);
			InnerAPIImpl.getInstance().getCSInfo(cs);
			// arg2 1 marks an agent change that the server started on its own.
			post(QPlusSession.MSG_SESSION_CHANGE, 0, 1, cs);
		} else if (p instanceof U2C_RESP_SESSION_END) {
			endSession();
			// s still holds the ended session, so the agent id is valid after endSession.
			post(QPlusSession.MSG_SESSION_END, ((U2C_RESP_SESSION_END) p).getResult(), 0, s.getCustomerServiceID());
		} else if (p instanceof U2C_NOTIFY_SESSION_END) {
			endSession();
			// No what-code exists for onNotifySessionEnd: call the listeners on the handler's thread.
			final long cs = s.getCustomerServiceID();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The listeners are copied to an array first, so a listener can unregister
					// itself during the loop.
					for (Object l : handler.chatListeners.toArray())
						((QPlusSingleChatListener) l).onNotifySessionEnd(cs);
				}
			});
		}
	}
}
