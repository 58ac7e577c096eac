/*
 * Keeps order ids in a local SQLite table until they are deleted. The constructor builds a
 * DBHelper that creates the table with an auto-increment id and an orderid text column. save
 * writes a row by id, getValues reads every orderid back, and delete removes rows by orderid.
 * Every method gets its database from the shared helper, so the constructor must have succeeded
 * before any of them is called.
 */
package com.ixnovio.platform.iab.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.ArrayList;
import java.util.List;

public class IABV3DBStorage {
	
	private static final String TAG = "IABV3DBStorage";
	private static final String dbName = "kick9_iab_v3_dbstorage.db";

	private String tableName = "iab_v3_storage";

	private DBHelper dbHelper;

	public IABV3DBStorage(Context context) {
		try {
			// The database version passed to DBHelper is the current time in milliseconds mod 100,
			// plus 1, so it lies in 1..100; a clock ending in ...4599 ms gives 100.
			dbHelper = new DBHelper(context, dbName, (int) (System .currentTimeMillis() % 100) + 1, tableName, "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderid VARCHAR)");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void save(int id, String orderid) {
		ContentValues cv = new ContentValues();
		// id is the primary key, so replace overwrites any row with the same id instead of adding
		// a second one.
		cv.put("id", id);
		cv.put("orderid", orderid);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Failures are only logged, so a caller cannot tell whether the row was written.
		try {
			database.beginTransaction();
			database.replace(tableName, null, cv);
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception ex) {
			KLog.d(TAG, "save: " + ex.toString());
		}
	}

	public List<String> getValues() {
		List<String> set = null;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query (tableName, new String[] { "*" }, null, null, null, null, null);
		try {
			set = new ArrayList<String>();
			// Returns null, not an empty list, when the table has no rows or the query throws, so
			// callers must check for null.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Column 1 is orderid because * follows the declared column order of id, then
					// orderid.
					set.add(cursor.getString(1));
				}
			} else {
				set = null;
			}
		} catch (Exception e) {
			set = null;
			KLog.w(TAG, "query: " + e.getMessage());	
		} finally {
			cursor.close();
		}
		return set;
	}

	public void delete(String orderid) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			long nRowCount = database.delete(tableName, "orderid=?", new String[] { orderid });
			// Any count other than one is logged, both zero and more than one matching row, but
			// the deletion still stands.
			if (nRowCount != 1) {
				KLog.d(TAG, "delete: didn't delete any rows for:" + orderid);
			}
		} catch (Exception e) {
			KLog.w(TAG, "delete:" + e.getMessage());
		}
	}	
}
