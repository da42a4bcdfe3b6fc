package com.weldazo.sdk.qplus.api;

import android.app.Activity;
import android.content.Context;

import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.sdk.qplus.api.codec.PlayListener;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.session.QPlusSingleChatListener;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.beans.CS;

import java.util.List;

/**
 * What the chat screen asks of the SDK: login, the customer-service session, messages, voice.
 */
public interface InnerAPI {

	/**
	 * Each new chat screen calls this. It empties the live list, so the next getMessages loads the
	 * newest page.
	 */
	void startUI(Activity activity);

	/**
	 * Forgets the screen only when it is the one last started, so a late destroy of an older
	 * screen changes nothing.
	 */
	void destroyUI(Activity activity);

	void addQPlusGeneralListener(QPlusGeneralListener listener);

	void removeQPlusGeneralListener(QPlusGeneralListener listener);

	void addSingleChatListener(QPlusSingleChatListener listener);

	void removeSingleChatListener(QPlusSingleChatListener listener);

	boolean isOnline();

	/**
	 * Clears the flag that stops a socket closed by the server from being reported as a network
	 * failure.
	 */
	void resetForceLogout();

	void cancelLogin();

	/** Starts logging in; the result comes through QPlusGeneralListener on the main thread. */
	void login(String userName) throws CSException;

	/** True when a session exists; otherwise asks for one and returns false. */
	boolean getCs(Context context, String originTag);

	/**
	 * The one live list of messages: each call adds up to count older rows at its head.
	 * out[0] = rows added, out[1] = rows still older in the database.
	 */
	List<QPlusMessage> getMessages(boolean fromDB, int[] out, int count);

	void setPlayListener(PlayListener listener);

	void startVoiceToCS();

	void stopVoiceToCS();

	void sendTextMessageToCS(String text);

	void sendPicMessageToCS(byte[] data, boolean isBig, String url, String path);

	void stopPlayVoiceWithoutCallback();

	boolean isShowPopEnter();

	CS getCSInfo(long csId);
}
