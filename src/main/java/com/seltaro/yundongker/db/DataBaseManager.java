/*
 * Caches JSON text by URL in a SQLite database named NIXI, whose one table has the same name, with
 * the URL as primary key and the save time in milliseconds as text. Each data method first calls
 * openDB, which keeps one writable handle in mSqLiteDatabase until closeDB drops it. These methods
 * are synchronized on the helper, so calls through one object run one at a time over that shared
 * handle.
 */
package com.seltaro.yundongker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltaro.yundongker.utils.LogUtil;

public class DataBaseManager extends SQLiteOpenHelper {

	
	private final String TAG = getClass().getCanonicalName();
	
	private static final String DBname = "NIXI";
	private static final int DBverison = 1;
	
	private static final String URL = "url";
	private static final String JSON = "json";
	private static final String TIME = "time";

	private static DataBaseManager instance = null;

	private SQLiteDatabase mSqLiteDatabase = null;

	public DataBaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates the helper on the first call with that call's context; later calls return the same
	 * object and ignore their argument.
	 */
	public static synchronized DataBaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseManager(context, DBname,
					null, DBverison);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// IF NOT EXISTS keeps this from failing on an existing table; an SQLException is only
		// printed, so the table may be absent afterwards.
		try {
			// 创建数据库表
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DBname+ " ("
					+ URL
					+ " Text PRIMARY KEY, "
					+ JSON + " TEXT, " + TIME + " TEXT)");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		super.onOpen(db);
	}

	public final String getDataBaseName() {
		return DBname;
	}

	public final int getDataBaseVersion() {
		return DBverison;
	}

	// 添加数据的方法
	public final synchronized void saveData(Bean data) {
		openDB();
		String json = data.getJson();
		String url = data.getUrl();
		try {
			ContentValues cv = new ContentValues();
			cv.put(URL, url);
			cv.put(TIME, String.valueOf(System.currentTimeMillis()));
			cv.put(JSON, json);

			// replace inserts a new row or, when a row with this url already exists, deletes it
			// and writes this one. Saving the same URL twice therefore leaves one row with the
			// newer JSON and time.
			mSqLiteDatabase.replace(getDataBaseName(), null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(TAG, "catch exception " + e.toString());
		}
	}

	// 数据库查询方法
	private final synchronized String getJson(String keyUrl) {
		openDB();
		String json = null;
		Cursor c = mSqLiteDatabase.rawQuery("SELECT * FROM " + DBname
				+ " WHERE url=?", new String[] { keyUrl });
		if (c != null) {
			LogUtil.i(TAG, "cursur size ---  " + c.getCount());
			// Only the last row's JSON is kept. Because url is the primary key, at most one row
			// matches, and null comes back when none does.
			while (c.moveToNext()) {

				try {
					json = c.getString(c.getColumnIndex(JSON));
					LogUtil.i(TAG, " select result  --- " + json);

				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i(TAG, "catch exception " + e.toString());
				}
			}
			c.close();
		}
		return json;
	}

	// 数据库查询方法
	public final synchronized Bean getData(String keyUrl) {
		openDB();
		Bean data = null;
		Cursor c = mSqLiteDatabase.rawQuery("SELECT * FROM " + DBname
				+ " WHERE url=?", new String[] { keyUrl });
		if (c != null) {
			LogUtil.i(TAG, "cursur size ---  " + c.getCount());
			// A Bean is built only when a row is found, so a missing URL returns null; the url
			// field is set from the argument, not read back.
			while (c.moveToNext()) {

				try {
					String json = c.getString(c.getColumnIndex(JSON));
					LogUtil.i(TAG, " data  json --- " + json);
					String time = c.getString(c.getColumnIndex(TIME));
					LogUtil.i(TAG, " data  time --- " + time);

					data = new Bean();
					data.setUrl(keyUrl);
					data.setTime(time);
					data.setJson(json);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i(TAG, "catch exception " + e.toString());
				}
			}
			c.close();
		}
		return data;
	}

	// 删除表中数据的方法
	public final synchronized int deleteJson(String url) {
		openDB();
		String sql = URL + "=?";
		// Returns how many rows were removed: 1 for a cached URL, 0 otherwise.
		int num = mSqLiteDatabase.delete(getDataBaseName(), sql,
				new String[] { url });
		LogUtil.e(TAG, "delete url[" + url + "] num is  " + num);
		return num;
	}

	// 更新表中数据的方法
	public final synchronized int updateJson(Bean data) {

		openDB();
		String json = data.getJson();
		String url = data.getUrl();

		LogUtil.i(TAG, "update url --- " + url);
		LogUtil.i(TAG, "update json --- " + json);

		ContentValues cv = new ContentValues();
		cv.put(JSON, json);
		cv.put(TIME, String.valueOf(System.currentTimeMillis()));
		// Changes only an existing row and refreshes its time; an uncached URL gives 0 and, unlike
		// saveData, nothing is inserted.
		int num = mSqLiteDatabase.update(getDataBaseName(), cv, URL
				+ "=?", new String[] { url });
		return num;
	}

	public void closeDB() {
		if (mSqLiteDatabase != null) {
			// The field is reset to null, so the next openDB obtains a fresh handle.
			mSqLiteDatabase.close();
			mSqLiteDatabase = null;
		}
	}

	private void openDB() {

		if (mSqLiteDatabase == null) {

			// getWritableDatabase runs onCreate, which makes the table, when the file is new.
			mSqLiteDatabase = this.getWritableDatabase();
		}

	}
	
	public void deleteDB(Context c){
		
		// Removes the NIXI file from the app's database directory by name.
		c.deleteDatabase(DBname);
	}
}
