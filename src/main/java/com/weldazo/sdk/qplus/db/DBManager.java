/*
 * Keeps the SQLite history and agent tables behind one singleton. init must come before any other
 * call, because db() opens the database through the helper that init creates. insert and update
 * both build their columns through values(), so both write the same columns. getMessages pages
 * backwards from a row id.
 */
package com.weldazo.sdk.qplus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.beans.CS;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat history (tbl_history) and agent info (tbl_csinfo) of one app key and user.
 */
public class DBManager {
	private static final String TAG = "DB";
	private static final String HISTORY = "tbl_history";
	private static final String CSINFO = "tbl_csinfo";
	private static DBManager instance = new DBManager();
	private DBHelper helper;

	public static DBManager getInstance() {
		return instance;
	}

	/**
	 * Closes the previous helper first, so switching app key or user releases the old database.
	 */
	public synchronized void init(Context context, String appKey, String userName) {
		if (helper != null)
			helper.close();
		helper = new DBHelper(context, appKey, userName);
	}

	/**
	 * The lock only covers fetching the database, so a later init cannot swap the helper halfway
	 * through this call.
	 */
	private synchronized SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** Agent messages not yet shown. */
	public int getUnReadMsgCount() {
		return (int) DatabaseUtils.queryNumEntries(db(), HISTORY, "is_received_msg=1 AND is_read=0");
	}

	/** Columns as QPlusMessage.cursorToMessage reads them. */
	private static ContentValues values(QPlusMessage msg) {
		ContentValues v = new ContentValues();
		// The type is stored as an enum ordinal, so reordering QPlusMessageType would change the
		// meaning of rows already stored.
		v.put("type", msg.getType().ordinal());
		v.put("customerServiceID", msg.getCustomerServiceID());
		v.put("date", msg.getDate());
		v.put("is_read", msg.isRead() ? 1 : 0);
		v.put("is_received_msg", msg.isReceivedMsg() ? 1 : 0);
		File file = null;
		// For a big image, content holds the thumbnail bytes and the full image is reached through
		// res_url.
		if (msg instanceof QPlusBigImageMessage) {
			QPlusBigImageMessage big = (QPlusBigImageMessage) msg;
			v.put("content", big.getThumbData());
			v.put("res_url", big.getResURL());
			file = big.getResFile();
		} else if (msg instanceof QPlusVoiceMessage) {
			QPlusVoiceMessage voice = (QPlusVoiceMessage) msg;
			v.put("content", voice.getContent());
			v.put("res_url", voice.getResID());
			v.put("time", voice.getDuration());
			v.put("pro", voice.getDownProgress());
			file = voice.getResFile();
		} else {
			v.put("content", msg.getContent());
		}
		v.put("filepath", file == null ? null : file.getAbsolutePath());
		return v;
	}

	/** Inserts the message and gives it its row id. */
	public void insert(QPlusMessage msg) {
		ContentValues v = values(msg);
		// A new row starts unconfirmed. update later sets is_success, and is_delete is never
		// changed here.
		v.put("is_success", 0);
		v.put("is_delete", 0);
		// SQLiteDatabase.insert returns -1 on failure, and that value then becomes the message id.
		msg.setId(db().insert(HISTORY, null, v));
	}

	/** Writes the message's current state (voice file, duration, send result) back to its row. */
	public void update(QPlusMessage msg, boolean success) {
		ContentValues v = values(msg);
		v.put("is_success", success ? 1 : 0);
		db().update(HISTORY, v, "_id=?", new String[] { String.valueOf(msg.getId()) });
	}

	/** Up to count rows older than beforeId, oldest first. */
	public List<QPlusMessage> getMessages(long beforeId, int count) {
		List<QPlusMessage> list = new ArrayList<QPlusMessage>();
		// Descending order with a limit takes the newest rows below beforeId, and add(0) reverses
		// them. For example, rows 1..10 with beforeId 8 and count 3 give 7, 6, 5 from the query
		// and 5, 6, 7 in the list.
		Cursor c = db().query(HISTORY, null, "_id<?", new String[] { String.valueOf(beforeId) }, null, null,
				"_id DESC", String.valueOf(count));
		try {
			while (c.moveToNext())
				list.add(0, QPlusMessage.cursorToMessage(c));
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		} finally {
			c.close();
		}
		return list;
	}

	public int countOlder(long beforeId) {
		return (int) DatabaseUtils.queryNumEntries(db(), HISTORY, "_id<?", new String[] { String.valueOf(beforeId) });
	}

	/** Everything in the history has been shown. */
	public void markRead() {
		ContentValues v = new ContentValues();
		v.put("is_read", 1);
		// Marks every unread row, whether sent or received.
		db().update(HISTORY, v, "is_read=?", new String[] { "0" });
	}

	public CS getCS(long csId) {
		Cursor c = db().query(CSINFO, null, "cs_id=?", new String[] { String.valueOf(csId) }, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			CS cs = new CS();
			cs.setId(csId);
			cs.setName(c.getString(c.getColumnIndex("cs_name")));
			cs.setHeadValue(c.getString(c.getColumnIndex("cs_head")));
			cs.setLevel(c.getInt(c.getColumnIndex("cs_level")));
			return cs;
		} finally {
			c.close();
		}
	}

	public void saveCS(CS cs) {
		ContentValues v = new ContentValues();
		v.put("cs_name", cs.getName());
		v.put("cs_head", cs.getHeadValue());
		v.put("cs_id", cs.getId());
		v.put("cs_level", cs.getLevel());
		SQLiteDatabase db = db();
		// Deleting before inserting leaves one row per cs_id.
		db.delete(CSINFO, "cs_id=?", new String[] { String.valueOf(cs.getId()) });
		db.insert(CSINFO, null, v);
	}

	/** A message this user sent whose row has no confirmed send (is_success 0). */
	public boolean isSendFailed(long id) {
		// Also false when no row has this id.
		return DatabaseUtils.queryNumEntries(db(), HISTORY, "_id=? AND is_received_msg=0 AND is_success=0",
				new String[] { String.valueOf(id) }) > 0;
	}
}
