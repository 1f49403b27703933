/*
 * Opens the local SQLite file sgk_sgq.db at schema version 1 through SQLiteOpenHelper and, on
 * first creation, builds four tables. sgq_publishing holds rows with a category, a content type, a
 * status, a time and up to nine picture columns. sgq_cate holds categories with a selection flag.
 * Two tables with the same layout hold selected and unselected categories. Every category table
 * keys its rows on the pair of user id and category id, and the column-name constants are public
 * so other classes can build queries with the same names.
 */
package com.seltaro.yundongker.sgq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltaro.yundongker.utils.LogUtil;

public class SgqDBOpenHelper extends SQLiteOpenHelper
{
	private final String TAG = "SgqDBOpenHelper";
	private static final String SGQ_CREATEING_DB = "sgk_sgq.db";
	public static final String TABLE_SGQ_PUBLISH = "sgq_publishing";
	public static final String TABLE_SGQ_CATE = "sgq_cate";
	public static final String TABLE_SGQ_CATE_SELECTED ="sgq_cate_selected";
	public static final String TABLE_SGQ_CATE_UNSELECT = "sgq_cate_unselect";
	public static final String SGQ_CATE_ID = "sgq_cate_id";
	public static final String SGQ_USER_ID = "sgq_user_id";
	public static final String SGQ_CATE_NAME = "cate_name";
	public static final String SGQ_CATE_IS_SELECT = "is_selete";
	public static final String SGQ_CATE_UPDATE_TIME = "cate_update_time";
	public static final String SGQ_CATE_PIC = "cate_pic";
	
	public static final String SGQ_PUBLISH_ID = "sgq_publish_id";
	public static final String SGQ_CONTENT_TYPE = "sgq_content_type";
	public static final String SGQ_SUBJECT = "sgq_subject";
	public static final String SGQ_PIC_0 = "sgq_pic_0";
	public static final String SGQ_PIC_COUNT = "sgq_pic_count";
	public static final String SGQ_PIC_1 = "sgq_pic_1";
	public static final String SGQ_PIC_2 = "sgq_pic_2";
	public static final String SGQ_PIC_3 = "sgq_pic_3";
	public static final String SGQ_PIC_4 = "sgq_pic_4";
	public static final String SGQ_PIC_5 = "sgq_pic_5";
	public static final String SGQ_PIC_6 = "sgq_pic_6";
	public static final String SGQ_PIC_7 = "sgq_pic_7";
	public static final String SGQ_PIC_8 = "sgq_pic_8";
	public static final String SGQ_PUBLISH_STATUS = "sgq_publish_status";
	public static final String SGQ_ADD_TIME = "sgq_add_time";
	
	/**
	 * Passed to the superclass, which compares it with the version stored in the file and calls
	 * onUpgrade when this number is higher.
	 */
	private static final int DB_VERSION = 1;
	
	/**
	 * Stores only the name and version; the file is not opened or created until
	 * getWritableDatabase or getReadableDatabase is first called.
	 */
	public SgqDBOpenHelper(Context c)
	{
		super(c, SGQ_CREATEING_DB, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this once, when the database file does not exist yet; a file that
	 * already exists keeps the tables it was created with, so edits here reach only newly created
	 * files.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Each column is appended with a trailing comma and the last one closes the parenthesis,
		// so a column added at the end must take over the closing ")".
		StringBuffer sbSqgPublish = new StringBuffer(); 
		/**
		 * 创建记录发布晒过程表
		 */
		sbSqgPublish.append("create table ").append(TABLE_SGQ_PUBLISH).append(" (");
		
		/**用于区分用户*/
		sbSqgPublish.append(SGQ_USER_ID).append(" text not null,");
		/**
		 * 主发的ID
		 */
		sbSqgPublish.append(SGQ_PUBLISH_ID).append(" integer primary key autoincrement,");
		/**
		 * 分类ID
		 */
		sbSqgPublish.append(SGQ_CATE_ID).append(" text not null,");
		// SGQ_PUBLISH_ID above is an integer primary key with autoincrement, so SQLite assigns ids
		// itself and does not reuse one from a deleted row; category and content type are
		// required, while subject may be null.
		sbSqgPublish.append(SGQ_CONTENT_TYPE).append(" text not null,");
		sbSqgPublish.append(SGQ_SUBJECT).append(" text,");
		// SGQ_PIC_COUNT comes first, then SGQ_PIC_0 through SGQ_PIC_8, giving room for at most
		// nine pictures per row; all of them may be null.
		sbSqgPublish.append(SGQ_PIC_COUNT).append(" integer,");
		sbSqgPublish.append(SGQ_PIC_0).append(" text,");
		sbSqgPublish.append(SGQ_PIC_1).append(" text,");
		sbSqgPublish.append(SGQ_PIC_2).append(" text,");
		sbSqgPublish.append(SGQ_PIC_3).append(" text,");
		sbSqgPublish.append(SGQ_PIC_4).append(" text,");
		sbSqgPublish.append(SGQ_PIC_5).append(" text,");
		sbSqgPublish.append(SGQ_PIC_6).append(" text,");
		sbSqgPublish.append(SGQ_PIC_7).append(" text,");
		sbSqgPublish.append(SGQ_PIC_8).append(" text,");
		// Status and add time are required, so an insert missing either one fails with a NOT NULL
		// constraint error; add time is stored as text, not as a number.
		sbSqgPublish.append(SGQ_PUBLISH_STATUS).append(" integer not null,");
		sbSqgPublish.append(SGQ_ADD_TIME).append(" text not null)");
		db.execSQL(sbSqgPublish.toString());
		
		
		/**
		 * 创建晒圈分类表
		 */
		StringBuffer sbSqgCate = new StringBuffer();
		sbSqgCate.append("create table ").append(TABLE_SGQ_CATE).append(" (");
		sbSqgCate.append(SGQ_CATE_ID).append(" text not null,");
		sbSqgCate.append(SGQ_USER_ID).append(" text not null,");
		sbSqgCate.append(SGQ_CATE_NAME).append(" text not null,");
		// The selection flag column is named is_selete, is text and may be null; this is the only
		// category table that has it.
		sbSqgCate.append(SGQ_CATE_IS_SELECT).append(" text,");
		// The declared type long contains no INT, so SQLite gives the column NUMERIC affinity;
		// integer values are still stored as integers.
		sbSqgCate.append(SGQ_CATE_UPDATE_TIME).append(" long not null,");
		sbSqgCate.append(SGQ_CATE_PIC).append(" text,");
		// Composite key: a category id may appear once per user, and a plain insert of a pair that
		// already exists fails with a constraint error.
		sbSqgCate.append("PRIMARY KEY (").append(SGQ_USER_ID).append(",").append(SGQ_CATE_ID).append("))");
		db.execSQL(sbSqgCate.toString());
		
		/**
		 * 创建已选择晒圈表
		 */
		StringBuffer sbSqgCateSelected = new StringBuffer();
		// The selected and unselected tables share one layout with no selection flag and the user
		// id column last; the key still lists user id first.
		sbSqgCateSelected.append("create table ").append(TABLE_SGQ_CATE_SELECTED).append(" (");
		sbSqgCateSelected.append(SGQ_CATE_ID).append(" text not null,");
		sbSqgCateSelected.append(SGQ_CATE_NAME).append(" text not null,");
		sbSqgCateSelected.append(SGQ_CATE_UPDATE_TIME).append(" long not null,");
		sbSqgCateSelected.append(SGQ_CATE_PIC).append(" text,");
		sbSqgCateSelected.append(SGQ_USER_ID).append(" text not null,");
		// The first ")" closes the key list and the second closes the column list.
		sbSqgCateSelected.append("PRIMARY KEY (").append(SGQ_USER_ID).append(",").append(SGQ_CATE_ID).append("))");
		LogUtil.i(TAG, sbSqgCateSelected.toString());
		db.execSQL(sbSqgCateSelected.toString());
		
		/**
		 * 创建未选择晒圈表
		 */
		StringBuffer sbSqgCateUnselect = new StringBuffer();
		sbSqgCateUnselect.append("create table ").append(TABLE_SGQ_CATE_UNSELECT).append(" (");
		sbSqgCateUnselect.append(SGQ_CATE_ID).append(" text not null,");
		sbSqgCateUnselect.append(SGQ_CATE_NAME).append(" text not null,");
		sbSqgCateUnselect.append(SGQ_CATE_UPDATE_TIME).append(" long not null,");
		sbSqgCateUnselect.append(SGQ_CATE_PIC).append(" text,");
		sbSqgCateUnselect.append(SGQ_USER_ID).append(" text not null,");
		sbSqgCateUnselect.append("PRIMARY KEY (").append(SGQ_USER_ID).append(",").append(SGQ_CATE_ID).append("))");
		LogUtil.i(TAG, sbSqgCateUnselect.toString());
		db.execSQL(sbSqgCateUnselect.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
