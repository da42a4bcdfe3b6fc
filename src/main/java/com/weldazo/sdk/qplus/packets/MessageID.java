/*
 * Maps each protocol message id to an enum constant that holds a template packet and, for
 * responses, the id of the request it answers. Class initialization builds the constants, then KEY
 * and map, then runs the static block. For each constant, that block calls setBody(null) and
 * setReplyId(-1); the per-constant overrides turn these into a new packet of the matching class
 * and, for responses, the request's id. The block stamps a clone of that packet with msgID,
 * replyID and the constant as listener key, then stores it with setTemplate. getMessageID finds a
 * constant by id, and getBody hands out fresh clones of its template.
 */
package com.weldazo.sdk.qplus.packets;

import android.util.SparseArray;

import com.weldazo.sdk.qplus.packets.in.ERROR_PACKET;
import com.weldazo.sdk.qplus.packets.in.INNER_LOGIN_OUT_PACKET;
import com.weldazo.sdk.qplus.packets.in.INNER_LOGIN_SUCCESS_PACKET;
import com.weldazo.sdk.qplus.packets.in.L2C_RESP_LOGIN;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_CHANGE_CS;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_CHAT_RECVMSG;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_PUSH_MSG;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_SESSION_END;
import com.weldazo.sdk.qplus.packets.in.U2C_NOTIFY_SHORT_MSG;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHANGE_CS;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_SENDMSG;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_VOICEBEGIN;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CHAT_VOICEEND;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_CUSTOMER_SERVICE;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_LOGIN;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_LOGOUT;
import com.weldazo.sdk.qplus.packets.in.U2C_RESP_SESSION_END;
import com.weldazo.sdk.qplus.packets.in.U2C_SYN_FORCE_LOGOUT;
import com.weldazo.sdk.qplus.packets.out.C2L_REQ_LOGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_NOTIFY_CLIENT_ONLINE;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHANGE_CS;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_SENDMSG;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_VOICEBEGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_VOICEDATA;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_VOICEEND;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CUSTOMER_SERVICE;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_LOGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_LOGOUT;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_SESSION_END;

public enum MessageID implements IMessageID {
	/**
	 * Has no setBody override, so its body stays null and getBody returns null; it is still
	 * registered in the map under -1.
	 */
	DEFUALT(-1), 
	ERROR_PACKET(-2){
    	// Each constant's setBody override ignores its argument and installs a new instance of the
    	// packet class of the same name, which is how the static block creates a template from a
    	// null argument.
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new ERROR_PACKET());
    	}
    },
	
	INNER_LOGIN_OUT_PACKET(-3){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new INNER_LOGIN_OUT_PACKET());
    	}
    },
    
    INNER_LOGIN_SUCCESS_PACKET(-4){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new INNER_LOGIN_SUCCESS_PACKET());
    	}
    },
    
	C2L_REQ_LOGIN(3000){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2L_REQ_LOGIN());
    	}
    },
	
	L2C_RESP_LOGIN(3001){
		// Response constants override setReplyId to ignore the argument and store their request's
		// id, so the static block's setReplyId(-1) leaves this constant, and its template, with
		// reply id 3000.
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2L_REQ_LOGIN.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new L2C_RESP_LOGIN());
    	}
    },

	C2U_REQ_LOGIN(3002){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_LOGIN());
    	}
    },
	
	U2C_RESP_LOGIN(3003){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_LOGIN.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_LOGIN());
    	}
    },
	
	C2U_REQ_LOGOUT(3004){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_LOGOUT());
    	}
    },
	
	U2C_RESP_LOGOUT(3005){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_LOGOUT.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_LOGOUT());
    	}
    },
	
	C2U_NOTIFY_CLIENT_ONLINE(3006){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_NOTIFY_CLIENT_ONLINE());
    	}
    },
	
	
	/************************ System Control *****************/
	
	U2C_SYN_FORCE_LOGOUT(3100){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_SYN_FORCE_LOGOUT());
    	}
    },
	
	U2C_NOTIFY_PUSH_MSG(3101){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_NOTIFY_PUSH_MSG());
    	}
    },
	
	C2U_REQ_CUSTOMER_SERVICE(3200){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_CUSTOMER_SERVICE());
    	}
    },
	
	U2C_RESP_CUSTOMER_SERVICE(3201){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_CUSTOMER_SERVICE.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_CUSTOMER_SERVICE());
    	}
    },

	C2U_REQ_CHANGE_CS(3202){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_CHANGE_CS());
    	}
    },
	
	U2C_RESP_CHANGE_CS(3203){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_CHANGE_CS.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_CHANGE_CS());
    	}
    },
	
	U2C_NOTIFY_CHANGE_CS(3207){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_NOTIFY_CHANGE_CS());
    	}
    },
	
	C2U_REQ_SESSION_END(3208){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_SESSION_END());
    	}
    },
	
	U2C_RESP_SESSION_END(3209){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_SESSION_END.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_SESSION_END());
    	}
    },
	
	U2C_NOTIFY_SESSION_END(3210){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_NOTIFY_SESSION_END());
    	}
    },
	
	C2U_REQ_CHAT_SENDMSG(3211){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_CHAT_SENDMSG());
    	}
    },
	
	U2C_RESP_CHAT_SENDMSG(3212){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_CHAT_SENDMSG.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_CHAT_SENDMSG());
    	}
    },
	
	U2C_NOTIFY_CHAT_RECVMSG(3213){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_NOTIFY_CHAT_RECVMSG());
    	}
    },
	
	U2C_NOTIFY_SHORT_MSG(3214){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_NOTIFY_SHORT_MSG());
    	}
    },


	C2U_REQ_CHAT_VOICEBEGIN(3218){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_CHAT_VOICEBEGIN());
    	}
    },
	
	U2C_RESP_CHAT_VOICEBEGIN(3219){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_CHAT_VOICEBEGIN.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_CHAT_VOICEBEGIN());
    	}
    },
	
	C2U_REQ_CHAT_VOICEDATA(3220){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_CHAT_VOICEDATA());
    	}
    },
	
	C2U_REQ_CHAT_VOICEEND(3221){
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new C2U_REQ_CHAT_VOICEEND());
    	}
    },
	
	U2C_RESP_CHAT_VOICEEND(3222){
		@Override
    	public void setReplyId(int replyId) {
			super.setReplyId(MessageID.C2U_REQ_CHAT_VOICEEND.getId());
    	}
		
    	@Override
    	public void setBody(TCPPackage body) {
    		super.setBody(new U2C_RESP_CHAT_VOICEEND());
    	}
    };
	public static String KEY = "login";
	/**
	 * Keyed by the id each constant had during class initialization; SparseArray.get returns null
	 * for an id that is absent.
	 */
	private static SparseArray<MessageID> map = new SparseArray<MessageID>();

	static {
		// Static initializers run in textual order, so this runs after every constant is
		// constructed and after map is created, which means map is non-null here.
		MessageID[] IDS = MessageID.values();
		
		for (MessageID item : IDS) {
			item.setBody(null);
			// Requests keep -1; the response constants replace it with their request's id.
			item.setReplyId(-1);
			// getBody returns a clone. It is stamped and then installed through setTemplate, which
			// bypasses the overriding setBody that would discard it.
			TCPPackage template = item.getBody();
			// Null only for DEFUALT, the one constant without a setBody override, so it gets no
			// template.
			if(template!=null){
				template.setMsgID(item.getId());
				template.setReplyID(item.getReplyId());
				// Every clone later made by getBody carries this constant as its listener key,
				// along with the msgID and replyID stamped here.
				template.setListenerKey(item);
				item.setTemplate(template);
			}
			// The ids are distinct across all constants, so no put replaces an earlier entry.
			map.put(item.getId(), item);
		}
	}

    /**
     * Id of the request this message answers, or -1 when it answers none.
     */
    private int replyId;
	private int id;
	/**
	 * Template packet, handed out to callers only as clones through getBody.
	 */
	private TCPPackage body;
	
	/**
	 * Returns null for an id with no constant, for example 9999.
	 */
	public static MessageID getMessageID(int id){
		return map.get(id);
	}
	
    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }
	
	private MessageID(int code) {
		id = code;
	}


	/**
	 * Changing the id does not re-key map, so getMessageID keeps finding the constant under its
	 * initial id, and the template keeps its stamped msgID.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Each call returns a new clone, so a caller can change its packet's fields without touching
	 * the template or other callers' packets. Object.clone copies fields one by one, so any
	 * objects the template refers to are shared.
	 */
	public TCPPackage getBody() {
		return body==null?null:body.clone();
	}

	/**
	 * Every constant except DEFUALT overrides this, and calling it replaces the template with a
	 * new packet that lacks the msgID, replyID and listener key the static block stamped.
	 */
	public void setBody(TCPPackage body) {
		this.body = body;
	}

	@Override
	public IMessageID getMessageIDEnum(int id) {
		return getMessageID(id);
	}
	
	/**
	 * Private, so only code in this enum, such as the static block, can install a template.
	 */
	private void setTemplate(TCPPackage template) {
		body = template;
	}
	
}
