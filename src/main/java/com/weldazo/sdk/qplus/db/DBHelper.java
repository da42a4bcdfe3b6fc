/*
 * Opens a SQLite database per app and user, named appKey_userID, at schema version 1. On first
 * creation it builds tbl_history, the message store that cursorToMessage reads, and tbl_csinfo for
 * customer-service details. Each CREATE runs in its own try block, so a failure of one is logged
 * and the other is still attempted.
 */
package com.weldazo.sdk.qplus.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldazo.sdk.qplus.utils.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DB";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context, String appKey, String userID) {
		// Two users of the same app get separate database files because the name joins both
		// values.
		super(context, appKey + "_" + userID, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createHistory = "CREATE TABLE 'tbl_history' (_id integer PRIMARY KEY AUTOINCREMENT," +
				"customerServiceID varchar,type integer,content blob," +
				"filepath varchar,date timestamp,is_read integer," +
				"is_received_msg integer," +
				"time integer,is_success integer,res_url varchar,pro integer,is_delete integer)";

		try {
			db.execSQL(createHistory);
			Log.d(TAG, "create tabletbl_history"+"success.");
		} catch (SQLException e) {
			Log.d(TAG, "create tabletbl_history"+"failed.");
		}
		
		String createCs = "CREATE TABLE 'tbl_csinfo' (_id integer PRIMARY KEY AUTOINCREMENT," +
				"cs_name varchar,cs_head varchar,cs_id integer," +
				"cs_level integer)";

		try {
			db.execSQL(createCs);
			Log.d(TAG, "create tabletbl_csinfo"+"success.");
		} catch (SQLException e) {
			Log.d(TAG, "create tabletbl_csinfo"+"failed.");
		}
	}

	/**
	 * Upgrades only log, so raising DB_VERSION alone changes no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.d(TAG, "db update");
	}
}
