/*
 * Caches ads in an SQLite table, one database file per app and slot id, and picks which cached ad
 * to show next. Rows are ranked by click count, then state, then id, and ads whose package is
 * already installed are skipped. Each public method opens the database through the helper, logs
 * any exception instead of throwing, and closes the database in finally. On failure a call returns
 * null, an empty list or nothing.
 */
package com.ixterex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixterex.adapi.AdData;
import com.ixterex.engine.AdConfig;
import com.ixterex.util.AdLog;
import com.ixterex.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告的数据库
 * 
 */
public final class AdDatabase extends SQLiteOpenHelper {

	private Context context;
	
	private String tableName = "dofunappsdata";

	public AdDatabase(Context context, String appId, String slotId) {
		// For example, appId "a1" and slotId "s2" give the file dofunappsdba1s2. Version 6 makes a
		// file from an earlier version go through onUpgrade.
		super(context, "dofunappsdb" + appId + slotId, null, 6);
		this.context = context;
		this.tableName = "dofunappsdata" ;
	}

	/**
	 * 关闭数据库，失败时只记录日志
	 */
	private void closeDatabase() {
		try {
			// getWritableDatabase opens the database if needed, so this may open it only to close
			// it; failures are logged at debug level only.
			this.getWritableDatabase().close();
		} catch (Exception e) {
			AdLog.debugException(e);
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		this.createTable(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops the table and recreates it, discarding all cached ads and their
		// counts.
		if (oldVersion != newVersion) {
			db.execSQL("drop table if exists " + tableName);
			this.createTable(db);
		}
	}

	/**
	 * state defaults to 0, and insertAd writes click_count as 0.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + tableName
				+ "(id integer primary key,ad_id varchar(30),"
				+ "ad_title varchar(100),"
				+ "icon_url text,ad_des text,image_url text,pkpath text,click_record_url text,click_track_url text,"
				+ "click_count integer," + "create_time long,"
				+ "state integer default 0" + ")");
	}

	/**
	 * 查询数据库，找出下一条最佳的广告（跳过已安装的应用）
	 * 
	 * @return
	 */
	public final AdData getBestAdData() {
		try {
			// 只取12小时前创建的广告
			String where = " where " + "create_time" + " <= "
					+ Math.abs(System.currentTimeMillis() - 43200000L);
			// Rows written by insertAd store create_time 0, so they always pass this filter.
			StringBuffer query = new StringBuffer(
					"select ad_id,pkpath,click_record_url,ad_title,icon_url,image_url,ad_des,click_track_url from ");
			query.append(this.tableName).append(where);
			// Only id gets asc explicitly, but SQL sorts ascending by default, so the least
			// clicked rows come first, ties going to lower state, then lower id. The limit uses
			// integer division: a cacheAdCount of 10 gives 5 rows, and 1 gives 0 rows.
			query.append(" order by " + "click_count" + "," + "state" + "," + "id" + " asc limit ").append(
					(AdConfig.cacheAdCount / 2));

			AdLog.debug("AdYmDB getBestAdData sql = " + query.toString());

			Cursor mCursor = this.getReadableDatabase().rawQuery(
					query.toString(), null);
			if (mCursor != null) {
				List list = new ArrayList();
				while (mCursor.moveToNext()) {
					AdData adData = AdDatabase.toAdData(mCursor);
					// Installed packages are filtered after the query, so fewer rows than the
					// limit may remain, and none if every fetched ad is installed.
					if (!PackageUtils.isAppInstalled(this.context, adData.getPackageName())) {
						list.add(adData);
					}
				}
				mCursor.close();
				if (list.size() > 0) {
					// The first surviving row is the best by the query's order; null is returned
					// when none survive or an exception occurs.
					return (AdData) list.get(0);
				}
			}
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			this.closeDatabase();
		}
		return null;
	}
	
	public final void insertAd(AdData data) {
		try {
			// Duplicate ad ids are ignored. queryByAdId closes the database, and the
			// getWritableDatabase call below opens it again.
			if (this.queryByAdId(data.getAdID()) != null) {
				return;
			}
			ContentValues cValue = new ContentValues();
			cValue.put("ad_id", data.getAdID());
			cValue.put("pkpath", data.getPackageName());
			cValue.put("click_record_url", data.getClickRecordUrl());
			cValue.put("click_track_url", data.getClickTrackUrl());
			cValue.put("click_count", 0);
			// A create_time of 0 makes the ad eligible for selection at once.
			cValue.put("create_time", 0);
			cValue.put("ad_title", data.getTitle());
			cValue.put("icon_url", data.getIconUrl());
			cValue.put("image_url", data.getImageUrl());
			cValue.put("ad_des", data.getContent());
			this.getWritableDatabase().insert(tableName, null, cValue);
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			this.closeDatabase();
		}
	}

	/**
	 * 获取最佳的广告列表（跳过已安装的应用）
	 * 
	 * @return
	 */
	public final List getBestAdList() {
		// Same query and filtering as getBestAdData, but every surviving row is returned in order;
		// the list is empty when nothing qualifies or on error.
		List adList = new ArrayList();
		try {
			// 只取12小时前创建的广告
			String where = " where " + "create_time" + " <= "
					+ Math.abs(System.currentTimeMillis() - 43200000L);
			StringBuffer query = new StringBuffer(
					"select ad_id,pkpath,click_record_url,ad_title,icon_url,image_url,ad_des,click_track_url from ");
			query.append(this.tableName).append(where);
			query.append(" order by " + "click_count" + "," + "state" + "," + "id" + " asc limit ").append(
					(AdConfig.cacheAdCount / 2));

			AdLog.debug("AdYmDB getBestAdData sql = " + query.toString());

			Cursor mCursor = this.getReadableDatabase().rawQuery(
					query.toString(), null);
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					AdData adData = AdDatabase.toAdData(mCursor);
					if (!PackageUtils.isAppInstalled(this.context, adData.getPackageName())) {
						adList.add(adData);
					}
				}
				mCursor.close();
			}
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			this.closeDatabase();
		}
		return adList;
	}

	/**
	 * 增加广告的点击次数
	 * 
	 * @param mAdId
	 */
	public final void incrementClickCount(String mAdId) {
		try {
			// The id is bound as a parameter; if no row has it, nothing changes and no error is
			// raised.
			StringBuffer sql = (new StringBuffer("update ")).append(this.tableName)
					.append(" set " + "click_count" + " = " + "click_count" + " + 1 where " + "ad_id" + "=?");
			SQLiteStatement statement = this.getWritableDatabase()
					.compileStatement(sql.toString());
			statement.bindString(1, mAdId);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			this.closeDatabase();
		}

	}


	/**
	 * 删除某条广告
	 * 
	 * @param mAdId
	 */
	public final void deleteAd(String mAdId) {
		try {
			StringBuffer sql = (new StringBuffer("delete from ")).append(this.tableName).append(
					" where " + "ad_id" + "=?");
			SQLiteStatement statement = this.getWritableDatabase()
					.compileStatement(sql.toString());
			statement.bindString(1, mAdId);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			this.closeDatabase();
		}
	}

	/**
	 * 用来判断数据中是否已经存在某个广告 相同返回该广告数据否则返回NULL
	 * 
	 * @param adId
	 * @return
	 */
	private AdData queryByAdId(String adId) {
		// Reads through getWritableDatabase and uses only the first matching row.
		AdData adData = null;
		Cursor mCursor = null;
		try {
			String sql = "select ad_id," + "pkpath,"
					+ "click_record_url," + "ad_title,"
					+ "icon_url," + "image_url,"
					+ "ad_des," + "click_track_url from "
					+ this.tableName + " where " + "ad_id" + "=?";
			mCursor = this.getWritableDatabase().rawQuery(sql, new String[] { adId });
			if (mCursor != null && mCursor.moveToNext()) {
				adData = new AdData();
				adData.setAdID(mCursor.getString(0));
				adData.setPackageName(mCursor.getString(1));
				adData.setClickRecordUrl(mCursor.getString(2));
				adData.setTitle(mCursor.getString(3));
				adData.setIconUrl(mCursor.getString(4));
				adData.setImageUrl(mCursor.getString(5));
				adData.setContent(mCursor.getString(6));
				adData.setClickTrackUrl(mCursor.getString(7));
			}
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			// Closes the cursor even when reading fails, then the database.
			if (mCursor != null) {
				mCursor.close();
			}
			this.closeDatabase();
		}
		return adData;
	}

	/**
	 * 状态值加1
	 */
	public final void incrementState(String mAdId) {
		try {
			// Same update pattern as incrementClickCount; state is the second sort key, so a
			// higher value moves an ad later among ads with equal clicks.
			StringBuffer sql = (new StringBuffer("update ")).append(this.tableName)
					.append(" set " + "state" + " = " + "state" + " + 1 where " + "ad_id" + "=?");
			SQLiteStatement statement = this.getWritableDatabase()
					.compileStatement(sql.toString());
			statement.bindString(1, mAdId);
			statement.execute();
			statement.close();
		} catch (Exception e) {
			AdLog.errorException(e);
		} finally {
			this.closeDatabase();
		}
	}

	/**
	 * Column indexes match the select lists of both query methods: ad_id, pkpath,
	 * click_record_url, ad_title, icon_url, image_url, ad_des, click_track_url.
	 */
	private static AdData toAdData(Cursor mCursor) {
		AdData adData = new AdData();
		adData.setAdID(mCursor.getString(0));
		adData.setPackageName(mCursor.getString(1));
		adData.setClickRecordUrl(mCursor.getString(2));
		adData.setTitle(mCursor.getString(3));
		adData.setIconUrl(mCursor.getString(4));
		adData.setImageUrl(mCursor.getString(5));
		adData.setContent(mCursor.getString(6));
		adData.setClickTrackUrl(mCursor.getString(7));
		return adData;
	}

	/**
	 * 清空广告表
	 */
	public final void clearAll() {
		try {
			// Deletes every row but keeps the table; errors are logged at debug level.
			this.getWritableDatabase().execSQL("delete from " + this.tableName);
			AdLog.debug("Dex AdYmDB: clearDB() ok ");
		} catch (Exception e) {
			AdLog.debug("Dex AdYmDB: clearDB() error = " + e.toString());
			AdLog.debugException(e);
		} finally {
			this.closeDatabase();
		}
	}

}
