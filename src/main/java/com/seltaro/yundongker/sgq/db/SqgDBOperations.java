/*
 * Stores the current user's pending post and tag lists in a local SQLite database through
 * SgqDBOpenHelper. Each public method opens the helper's writable database into the shared db
 * field, runs its statements and then closes the helper, so every call depends on that one field.
 * Reads and most writes are limited to the sgq_user_id that SharedPreUtil returns for the stored
 * context. Each add method replaces the current user's rows by calling deleteTable first. The tag
 * queries return rows only while the first row they read is less than a day old, and return an
 * empty list otherwise.
 */
package com.seltaro.yundongker.sgq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltaro.yundongker.sgq.bean.SgqCateInfo;
import com.seltaro.yundongker.sgq.bean.SgqPublishInfo;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;

import java.util.ArrayList;

public class SqgDBOperations {
	/**
	 * Created once per instance. Both open() and close() go through it, so the next open() can
	 * reopen the database after a close().
	 */
	private SgqDBOpenHelper dbHelper;
	/**
	 * Set by open() and used by every query. It is left unchanged when open() fails, and after
	 * close() it refers to a closed database until the next open().
	 */
	private SQLiteDatabase db;
	/**
	 * Used on every call to read the current user id from SharedPreUtil. That id limits every read
	 * and most writes.
	 */
	private Context context;
	private static final String TAG = "SqgDBOperations";
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000. The product fits in an int before it
	 * widens to long.
	 */
	private static final long CATE_EFFECTIVE_TIME = 24*60*60*1000;
	
	public SqgDBOperations(Context context) {
		this.context = context;
		dbHelper = new SgqDBOpenHelper(context);
	}
	// 打开数据库
	public void open() {
		try {
			// Opens or reuses the helper's writable database. A failure is only printed, so
			// callers carry on with whatever db held before.
			db = dbHelper.getWritableDatabase();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭数据库
	public void close() {
		if(dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * 查询所有发布失败的说个圈
	 */
	public ArrayList<SgqPublishInfo> queryAllFailedSgq() {
		open();
		// Reads every row of the current user, whatever its sgq_publish_status.
		String sql = "select * from sgq_publishing where sgq_user_id=?";
		String[] selectionArgs = {String.valueOf(SharedPreUtil.getUserId(context))};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		ArrayList<SgqPublishInfo> sgqList = new ArrayList<SgqPublishInfo>();
		if (cursor != null) {
				while(cursor.moveToNext()) {
				SgqPublishInfo spi = new SgqPublishInfo();
				spi.setSgq_cate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
				spi.setSgq_content_type(cursor.getString(cursor.getColumnIndex("sgq_content_type")));
				spi.setSgq_publish_id(cursor.getInt(cursor.getColumnIndex("sgq_publish_id")));
				spi.setSgq_publish_status(cursor.getInt(cursor.getColumnIndex("sgq_publish_status")));
				spi.setSgq_subject(cursor.getString(cursor.getColumnIndex("sgq_subject")));
				spi.setSgq_user_id(cursor.getString(cursor.getColumnIndex("sgq_user_id")));
				// Pictures are kept in numbered columns, in the same layout addSgq writes. With a
				// count of 3, columns sgq_pic_0, sgq_pic_1 and sgq_pic_2 are read in that order.
				int pic_count = cursor.getInt(cursor.getColumnIndex("sgq_pic_count"));
				String pic;
				ArrayList<String> pics = new ArrayList<String>();
				for(int i=0 ; i<pic_count ; i++) {
					pic = cursor.getString(cursor.getColumnIndex("sgq_pic_" + i));
					pics.add(pic);
				}
				spi.setSgq_pics(pics);
				sgqList.add(spi);
			}
		}
		
		cursor.close();
		close();
		
		return sgqList;
	}
	
	/**
	 * 添加说个圈至数据库,添加之前清空数据库
	 * @param spi
	 */
	public int addSgq(SgqPublishInfo spi) {
		// First clears the rows stored under the current user id, so the new post replaces them.
		// deleteTable closes the helper, which is why open() must come after it.
		deleteTable("sgq_publishing");
		open();
		ContentValues cv = new ContentValues();
		cv.put("sgq_add_time", System.currentTimeMillis());
		cv.put("sgq_cate_id", spi.getSgq_cate_id());
		cv.put("sgq_content_type", spi.getSgq_content_type());
		cv.put("sgq_publish_status", spi.getSgq_publish_status());
		cv.put("sgq_subject", spi.getSgq_subject());
		cv.put("sgq_user_id", spi.getSgq_user_id());
		// When the picture list is null, neither sgq_pic_count nor any picture column is written.
		if(spi.getSgq_pics() != null) {
			cv.put("sgq_pic_count", spi.getSgq_pics().size());
			for(int i=0 ; i<spi.getSgq_pics().size() ; i++) {
				cv.put("sgq_pic_" + i, spi.getSgq_pics().get(i));
			}
		}
		long id = db.insert("sgq_publishing", null, cv);

		close();
		// db.insert gives the new row id, or -1 on failure. The id is narrowed to int, and any
		// negative result is returned as -1.
		int publish_id = -1;
		if (id >= 0) {
			publish_id = (int) id;
		}
		return publish_id;
	}

	/**
	 * 更新说个圈的发布状态
	 * @param sgqPublishId	需要更新状态的说个圈Id
	 * @param sgqPublishStatus	将要更新的说个圈状态
	 */
	public void updateSgqPublishStatus(int sgqPublishId, int sgqPublishStatus) {
		open();
		ContentValues cv = new ContentValues();
		cv.put("sgq_publish_status", sgqPublishStatus);
		// Matches on the publish id alone, without the user id, so the row is updated whichever
		// user it belongs to.
		String whereClause = "sgq_publish_id=?";
		String[] args = {"" + sgqPublishId};
		db.update("sgq_publishing", cv, whereClause, args);
		
		close();
	}
	
	/**
	 * 根据sgqPublishId查询一条说个圈发布记录的状态
	 * @param sgqPublishId	某一条说个圈发布记录的id
	 * @return 如果有该条记录，则返回本条记录的发布状态，否则返回-1
	 */
	public int querySgqPublishStatus(int sgqPublishId) {
		open();
		// The id is joined into the SQL text as a number, while the user id is bound as an
		// argument. A row is found only if it belongs to the current user.
		String sql = "select * from sgq_publishing where sgq_user_id=? and sgq_publish_id=" + sgqPublishId;
		String[] selectionArgs = {String.valueOf(SharedPreUtil.getUserId(context))};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		int sgqPublishStatus;
		// moveToFirst fails on an empty result, and that case leads to the -1 return.
		if (cursor != null && cursor.moveToFirst()) {
			sgqPublishStatus = cursor.getInt(cursor.getColumnIndex("sgq_publish_status"));
			cursor.close();
			return sgqPublishStatus;
		}
		
		cursor.close();
		return -1;
	}
	
	/**
	 * 根据说个圈Id删除说个圈数据
	 * @param sgqPublishId	某一条说个圈发布记录的id
	 */
	public boolean deleteSgqPublish(int sgqPublishId) {
		open();
		String whereClause = "sgq_publish_id=?";
		String[] args = {"" + sgqPublishId};
		// db.delete gives the number of rows removed, which is 0 when no row has this id. The
		// match ignores the user id.
		int id = db.delete("sgq_publishing", whereClause, args);
		LogUtil.i(TAG, "deleteSgqPublish>>id>>" + id);
		close();
		
		// Any non-negative count yields true, so a delete that removed no rows also returns true.
		return id >= 0;
	}
	
	/**
	 * 将说个圈标签添加到数据库中，添加之前会清空数据库
	 * @param cateList
	 */
	public void addCates(ArrayList<SgqCateInfo> cateList) {
		// A null or empty list leaves the table untouched. Otherwise the user's old tags are
		// replaced.
		if(cateList != null && cateList.size() > 0) {
			deleteTable("sgq_cate");
			open();
			
			for(SgqCateInfo sgqCateInfo : cateList) {
				ContentValues cv = new ContentValues();
				
				// Every row is stamped with the current time so that queryCates can judge the age
				// of the cache. The selection flag goes into the column is_selete.
				cv.put("sgq_user_id", SharedPreUtil.getUserId(context));
				cv.put("sgq_cate_id", sgqCateInfo.getCate_id());
				cv.put("cate_name", sgqCateInfo.getCate_name());
				cv.put("cate_pic", sgqCateInfo.getCate_pic());
				cv.put("is_selete", sgqCateInfo.getIs_select());
				cv.put("cate_update_time", System.currentTimeMillis());
				db.insert("sgq_cate", null, cv);
			}
			close();
		}
	}
	
	/**
	 * 更新发布说个圈标签，先将当前标签全部设为未选中，再将参数传过来的标签设为选中
	 * @param cateList
	 */
	public void updateCates(ArrayList<SgqCateInfo> cateList) {
		if(cateList != null && cateList.size() > 0) {
			open();
			// All of the user's tags are first set to "0", and only then are the listed ones set
			// to "1". Doing it in the other order would wipe out the new selection.
			ContentValues cv1 = new ContentValues();
			cv1.put("is_selete", "0");
			String whereClause1 = "sgq_user_id=?";
			String[] args1 = {SharedPreUtil.getUserId(context)};
			db.update("sgq_cate", cv1, whereClause1, args1);
			
			for(int i=0 ; i<cateList.size() ; i++) {
				ContentValues cv = new ContentValues();
				cv.put("is_selete", "1");
				String whereClause = "sgq_cate_id=? and sgq_user_id=?";
				String[] args = {cateList.get(i).getCate_id(), SharedPreUtil.getUserId(context)};
				// An id with no stored row matches nothing and is skipped without any error.
				db.update("sgq_cate", cv, whereClause, args);
			}
			
			close();
		}
	}
	
	/**
	 * 获取所有标签
	 */
	public ArrayList<SgqCateInfo> queryCates() {
		open();
		// Sorting by cate_update_time in ascending order puts the oldest row first, so checking
		// that row alone decides freshness for the whole list.
		String sql = "select * from sgq_cate where sgq_user_id=? ORDER BY cate_update_time ASC";
		String[] selectionArgs = {String.valueOf(SharedPreUtil.getUserId(context))};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		SgqCateInfo sci;
		ArrayList<SgqCateInfo> cateList = new ArrayList<SgqCateInfo>();
		if(cursor != null && cursor.moveToFirst()) {
			long updateTime = cursor.getLong(cursor.getColumnIndex("cate_update_time"));
			// isCateExpire is true while a row is inside its one-day window. A row stamped 25
			// hours ago gives 90,000,000 ms, which is more than 86,400,000, so an empty list is
			// returned.
			if(!isCateExpire(updateTime)) {
				cursor.close();
				close();
				return cateList;
			}
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			sci.setIs_select(cursor.getString(cursor.getColumnIndex("is_selete")));
			cateList.add(sci);
		}
		
		// The first row was already taken above, so moveToNext carries on from the second row. On
		// an empty cursor moveToFirst failed, and this loop reads nothing either.
		while(cursor.moveToNext()) {
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			sci.setIs_select(cursor.getString(cursor.getColumnIndex("is_selete")));
			cateList.add(sci);
		}
		cursor.close();
		close();
		
		return cateList;
	}
	
	/**
	 * 获取可发布的标签，官方管理员排除id为2的标签，其他用户排除id为1和2的标签
	 * @param isGuanfangAdmin 是否是官方的管理员
	 */
	public ArrayList<SgqCateInfo> queryCatesPublishable(String isGuanfangAdmin) {
		open();
		String queryString;
		String[] selectionArgs;
		String[] columns = {"sgq_cate_id", "cate_name", "cate_pic", "is_selete", "cate_update_time"};
		
		Cursor cursor;
		// A null flag takes the else branch, because "1".equals(null) is false.
		if("1".equals(isGuanfangAdmin)) {
			queryString = "sgq_cate_id!= ? and sgq_user_id=?";
			selectionArgs = new String[] {"2", String.valueOf(SharedPreUtil.getUserId(context))};
			// No ORDER BY is given, so the row checked for age below is simply the first one
			// SQLite returns.
			cursor = db.query("sgq_cate", columns, queryString, selectionArgs, null, null, null, null);
		} else {
			queryString = "sgq_cate_id!= ? and sgq_cate_id!=? and sgq_user_id=?";
			selectionArgs = new String[] {"1", "2", String.valueOf(SharedPreUtil.getUserId(context))};
			cursor = db.query("sgq_cate", columns, queryString, selectionArgs, null, null, null, null);
		}
		SgqCateInfo sci;
		ArrayList<SgqCateInfo> cateList = new ArrayList<SgqCateInfo>();
		
		if(cursor != null && cursor.moveToFirst()) {
			long updateTime = cursor.getLong(cursor.getColumnIndex("cate_update_time"));
			if(!isCateExpire(updateTime)) {
				cursor.close();
				close();
				return cateList;
			}
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			sci.setIs_select(cursor.getString(cursor.getColumnIndex("is_selete")));
			cateList.add(sci);
		}
			
		
		while(cursor.moveToNext()) {
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			sci.setIs_select(cursor.getString(cursor.getColumnIndex("is_selete")));
			cateList.add(sci);
		}
		cursor.close();
		close();
		
		return cateList;
	}
	
	
	/**
	 * 将用户在发布界面选择选中的标签添加到数据库中,添加之前会清空数据库
	 * @param cateList
	 */
	public void addSelectedCates(ArrayList<SgqCateInfo> cateList) {
		if(cateList != null && cateList.size() > 0) {
			// A null or empty list keeps the previously stored selection.
			deleteTable("sgq_cate_selected");
			open();
			// Rows are read back ordered by this time: each gets its own, in the list's order.
			long time = System.currentTimeMillis();
			for(SgqCateInfo sgqCateInfo : cateList) {
				ContentValues cv = new ContentValues();
				cv.put("cate_update_time", time++);
				cv.put("cate_name", sgqCateInfo.getCate_name());
				cv.put("sgq_cate_id", sgqCateInfo.getCate_id());
				cv.put("cate_pic", sgqCateInfo.getCate_pic());
				cv.put("sgq_user_id", SharedPreUtil.getUserId(context));
				db.insert("sgq_cate_selected", null, cv);
			}
			close();
		}
	}
	
	/**
	 * 获取用户已经选择的标签
	 */
	public ArrayList<SgqCateInfo> querySelectedCates() {
		open();
		String sql = "select * from sgq_cate_selected where sgq_user_id=? ORDER BY cate_update_time ASC";
		String[] selectionArgs = {String.valueOf(SharedPreUtil.getUserId(context))};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		SgqCateInfo sci;
		ArrayList<SgqCateInfo> cateList = new ArrayList<SgqCateInfo>();
		if(cursor != null && cursor.moveToFirst()) {
			
			// addSelectedCates stamps rows in list order, so this first row has the earliest time
			// and decides freshness.
			long updateTime = cursor.getLong(cursor.getColumnIndex("cate_update_time"));
			String sgqUserId = cursor.getString(cursor.getColumnIndex("sgq_user_id"));
			if(!isCateExpire(updateTime)) {
				cursor.close();
				return cateList;
			}
			
			// These rows hold no selection flag, so only the id, name and picture are copied back.
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			cateList.add(sci);
		}
		
		while(cursor.moveToNext()) {
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			cateList.add(sci);
		}
		cursor.close();
		
		return cateList;
	}
	
	/**
	 * 将所有标签(去掉用户已选中的标签)插入到数据表中
	 * @param cateList
	 */
	public void addUnselectCates(ArrayList<SgqCateInfo> cateList) {
		// The table is cleared before the null check, so a null or empty list empties it, unlike
		// addSelectedCates.
		deleteTable("sgq_cate_unselect");
		if(cateList != null && cateList.size() > 0) {
			open();
			long time = System.currentTimeMillis();
			for(SgqCateInfo sgqCateInfo : cateList) {
				ContentValues cv = new ContentValues();
				// Times rise by 1 ms per row so that the list order survives ORDER BY
				// cate_update_time. Three rows starting at t get t, t+1 and t+2.
				cv.put("cate_update_time", time++);
				cv.put("cate_name", sgqCateInfo.getCate_name());
				cv.put("sgq_cate_id", sgqCateInfo.getCate_id());
				cv.put("cate_pic", sgqCateInfo.getCate_pic());
				cv.put("sgq_user_id", SharedPreUtil.getUserId(context));
				db.insert("sgq_cate_unselect", null, cv);
			}
			close();
		}
	}
	
	/**
	 * 获取用户还没有被选中的标签
	 */
	public ArrayList<SgqCateInfo> queryUnselectedCates() {
		open();
		String sql = "select * from sgq_cate_unselect where sgq_user_id=? ORDER BY cate_update_time ASC";
		String[] selectionArgs = {String.valueOf(SharedPreUtil.getUserId(context))};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		SgqCateInfo sci;
		ArrayList<SgqCateInfo> cateList = new ArrayList<SgqCateInfo>();
		if(cursor != null && cursor.moveToFirst()) {
			
			long updateTime = cursor.getLong(cursor.getColumnIndex("cate_update_time"));
			if(!isCateExpire(updateTime)) {
				cursor.close();
				return cateList;
			}
			
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			cateList.add(sci);
		}
		
		while(cursor.moveToNext()) {
			sci = new SgqCateInfo();
			sci.setCate_id(cursor.getString(cursor.getColumnIndex("sgq_cate_id")));
			sci.setCate_name(cursor.getString(cursor.getColumnIndex("cate_name")));
			sci.setCate_pic(cursor.getString(cursor.getColumnIndex("cate_pic")));
			cateList.add(sci);
		}
		cursor.close();
		
		return cateList;
	}
	
	/**
	 * 判断标签是否仍在有效期内
	 * @param updateTime 标签的更新时间
	 * @return 距更新时间不超过一天时返回true
	 */
	private boolean isCateExpire(long updateTime) {
		// Example: a row stamped at 1,000 ms is still valid at 86,401,000 ms, where the difference
		// is exactly 86,400,000. It stops being valid one millisecond later.
		return System.currentTimeMillis() - updateTime <= CATE_EFFECTIVE_TIME;
	}
	
	/**
	 * 清空某个表中当前用户的数据，并重置该表的自增序列
	 * @param tableName
	 */
	public int deleteTable(String tableName) {
		open();
		int count = -1;
		try {
			String whereString = "sgq_user_id=?";
			String[] args = {SharedPreUtil.getUserId(context)};
			// Deletes only rows whose sgq_user_id equals the current user. A failure is printed
			// and leaves count at -1.
			count = db.delete(tableName, whereString, args);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Runs even when the delete threw. It needs db to be open, which is why it comes before
		// close().
		revertSeq(tableName);
		close();
		
		return count;
	}
	
	
	private void revertSeq(String tableName) {
		// For a table declared with AUTOINCREMENT, setting its sqlite_sequence entry to 0 makes
		// the next key one more than the largest rowid still present. Keys therefore restart at 1
		// once the table is empty.
		String sql = "update " + "sqlite_sequence" + " set seq=0 where name='" + tableName + "'";
		db.execSQL(sql);
	}
}
