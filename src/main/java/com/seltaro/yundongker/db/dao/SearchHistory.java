/*
 * Keeps a short search-keyword history in its own SQLite database. Once the table holds ten rows,
 * add overwrites the row with the oldest update time. update refreshes a keyword's time, query
 * copies rows into SearchHistoryData objects, query_new returns a live cursor, and delete empties
 * the table and resets its autoincrement counter. Each method except query_new opens the database
 * and closes it before returning, so calls do not share a handle.
 */
package com.seltaro.yundongker.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SearchHistory extends SQLiteOpenHelper
{

  public static final String TABLE_NAME_SEARCH_HISTORY = "search_history";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_KEYWORD = "keyword";
  public static final String COLUMN_COUNT = "count";
  public static final String COLUMN_CREATE_TIME = "create_time";
  public static final String COLUMN_UPDATE_TIME = "update_time";

  private static final String DATABASE_NAME = TABLE_NAME_SEARCH_HISTORY;

  private static final int DATABASE_VERSION = 1;// 数据库版本号
  
  private static final String CREATE_TABLE_SEARCH_HISTORY = "create table "
      + TABLE_NAME_SEARCH_HISTORY + " (" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_KEYWORD
      + " text not null, " + COLUMN_COUNT + " integer not null, "
      + COLUMN_CREATE_TIME + " integer not null, " + COLUMN_UPDATE_TIME
      + " integer not null);";

  private static final int MAX_ROW_COUNT = 10;

  /**
   * Constructor
   * @param context
   */
  public SearchHistory(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Create the table
   * @param sqliteDatabase
   */
  @Override
  public void onCreate(SQLiteDatabase sqliteDatabase)
  {

    sqliteDatabase.execSQL(CREATE_TABLE_SEARCH_HISTORY);
  }

  /**
   * Update the table
   * @param sqliteDatabase db
   * @param oldVersion version
   * @param newVersion version
   */
  @Override
  public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion,
      int newVersion)
  {

  }

  public long add(SearchHistoryData oneRow)
  {

    SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
    // -1 means there is no row to overwrite, so the new keyword is inserted.
    int idToUpdate = -1;
    // Reads every row ordered by update_time ascending, so the first row is the oldest. For
    // example, with ten rows holding times 100 to 1000, the row with time 100 is the one reused.
    Cursor cursor = sqliteDatabase.query(TABLE_NAME_SEARCH_HISTORY,
        new String[] { COLUMN_ID, COLUMN_KEYWORD, COLUMN_COUNT,
            COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME }, null, null, null, null,
        COLUMN_UPDATE_TIME + " ASC");

    // when full, the oldest row is overwritten
    if (cursor.getCount() >= 10)
    {
      if (cursor.moveToFirst())
      {
        idToUpdate = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
      }
    }
    cursor.close();

    ContentValues cv = new ContentValues();
    cv.put(COLUMN_KEYWORD, oneRow.keyword);
    cv.put(COLUMN_COUNT, oneRow.count);
    // A time of 0 means unset and is replaced by the current time in milliseconds.
    cv.put(COLUMN_CREATE_TIME,
        oneRow.createTime == 0 ? System.currentTimeMillis() : oneRow.createTime);
    cv.put(COLUMN_UPDATE_TIME,
        oneRow.updateTime == 0 ? System.currentTimeMillis() : oneRow.updateTime);

    long result;
    // No keyword check is made, so adding an existing keyword creates a second row. When
    // overwriting, the result is the number of rows changed; when inserting, it is the new row id,
    // or -1 on failure.
    if (idToUpdate != -1)
    {
      result = sqliteDatabase.update(TABLE_NAME_SEARCH_HISTORY, cv, COLUMN_ID
          + "=?", new String[] { idToUpdate + "" });
    }
    else
    {
      result = sqliteDatabase.insert(TABLE_NAME_SEARCH_HISTORY, null, cv);
    }
    sqliteDatabase.close();
    return result;
  }

  /**
   * update the updateTime of the row which has the oneRow.keyword
   * @param oneRow
   * @return
   */
  public long update(SearchHistoryData oneRow)
  {
    SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(COLUMN_UPDATE_TIME,
        oneRow.updateTime == 0 ? System.currentTimeMillis() : oneRow.updateTime);
    // Matches the exact keyword and returns the number of rows changed, 0 when the keyword is
    // absent.
    long rowId = sqliteDatabase.update(TABLE_NAME_SEARCH_HISTORY, cv,
        COLUMN_KEYWORD + "=?", new String[] { oneRow.keyword });
    sqliteDatabase.close();
    return rowId;
  }

  public ArrayList<SearchHistoryData> query(String selection,
      String[] selectionArgs, String groupBy, String having, String orderBy)
  {
    SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
    ArrayList<SearchHistoryData> list = new ArrayList<SearchHistoryData>();
    Cursor cursor = null;
    try
    {
      // The arguments go straight to SQLiteDatabase.query, where nulls mean no filter, grouping or
      // ordering. An empty table gives an empty list.
      cursor = sqliteDatabase.query(TABLE_NAME_SEARCH_HISTORY, new String[] {
          COLUMN_KEYWORD, COLUMN_COUNT, COLUMN_CREATE_TIME,
          COLUMN_UPDATE_TIME }, selection, selectionArgs, groupBy, having, orderBy);

      while (cursor.moveToNext())
      {
        String name = cursor.getString((cursor.getColumnIndex(COLUMN_KEYWORD)));
        SearchHistoryData item = new SearchHistoryData(name);
        item.count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
        item.createTime = cursor.getLong(cursor
            .getColumnIndex(COLUMN_CREATE_TIME));
        item.updateTime = cursor.getLong(cursor
            .getColumnIndex(COLUMN_UPDATE_TIME));
        list.add(item);
      }

    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }

    // close db
    sqliteDatabase.close();
    return list;
  }

  public Cursor query_new(String selection, String[] selectionArgs,
      String groupBy, String having, String orderBy)
  {

    SQLiteDatabase sqliteDatabase = this.getReadableDatabase();

    Cursor cursor = null;

    try
    {
      // Aliasing id as _id lets the cursor feed a CursorAdapter, which needs that column. The
      // cursor stays open and the database is not closed here, so the caller must close the
      // cursor.
      cursor = sqliteDatabase.query(TABLE_NAME_SEARCH_HISTORY, new String[] {
          COLUMN_ID + " AS " + "_id", COLUMN_KEYWORD, COLUMN_COUNT,
          COLUMN_CREATE_TIME, COLUMN_UPDATE_TIME }, selection, selectionArgs,
          groupBy, having, orderBy);
    }
    catch (Throwable e)
    {
      throw e;
    }
    return cursor;
  }

  /**
   * delete all rows
   * @return
   */
  public int delete()
  {
    SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
    // Stays -1 when the delete throws, since the exception is swallowed.
    int count = -1;
    try
    {
      count = sqliteDatabase.delete(TABLE_NAME_SEARCH_HISTORY, null, null);
    }
    catch (Exception e)
    {
    }
    sqliteDatabase.close();
    this.revertSeq();
    return count;
  }

  private void revertSeq()
  {
    // sqlite_sequence is where SQLite records the highest AUTOINCREMENT id per table; setting it
    // to 0 makes the next insert get id 1 again.
    String sql = "update sqlite_sequence set seq=0 where name='"
        + TABLE_NAME_SEARCH_HISTORY + "'";
    SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
    sqliteDatabase.execSQL(sql);
    sqliteDatabase.close();
  }
}
