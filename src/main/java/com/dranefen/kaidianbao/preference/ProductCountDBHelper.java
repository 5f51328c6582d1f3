/*
 * Keeps per-id count pairs in the SQLite file "DB_COUNT.db" (schema version 1). Table T_COUNT
 * holds _count and _tcount for each integer _id, and T_TIME holds one text value in a row with _id
 * 0. Each access method opens the writable database on first use and caches it in db for later
 * calls. Rows must be created with insert or saveTime before update or updateTime can change them,
 * because updates never add rows.
 */
package com.dranefen.kaidianbao.preference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranefen.kaidianbao.model.BrowseCountBean;

import java.text.SimpleDateFormat;

public class ProductCountDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "DB_COUNT.db";
	/**
	 * These names must stay declared above SQL_COUNT and SQL_TIME, since field initializers run in
	 * order and would otherwise concatenate null.
	 */
	private String T_COUNT = "T_COUNT", T_TIME = "T_TIME";
	private final String C_ID = "_id", C_COUNT = "_count",
			C_TCOUNT = "_tcount", C_TIME = "_time";
	private SQLiteDatabase db;
	private final String SQL_COUNT = "create table " + T_COUNT
			+ "(_id integer primary key," + C_COUNT + " integer, " + C_TCOUNT
			+ " integer)", SQL_TIME = "create table " + T_TIME + "(_id integer primary key,"
			+ C_TIME + " text) ";
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public ProductCountDBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_COUNT);
		db.execSQL(SQL_TIME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A duplicate id breaks the primary key; SQLiteDatabase.insert then returns -1 without
	 * throwing, so the old row stays.
	 */
	public void insert(int id, int count, int tcount) {
		if (db == null) {
			db = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put(C_ID, id);
		values.put(C_COUNT, count);
		values.put(C_TCOUNT, tcount);
		db.insert(T_COUNT, null, values);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryAll() {
		if (db == null) {
			db = getWritableDatabase();
		}
		Cursor c = db.query(T_COUNT, null, null, null, null, null, null);
		return c;
	}

	public void removeDate() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// An empty where clause deletes every T_COUNT row; T_TIME is left alone.
		db.delete(T_COUNT, "", null);
	}

	public BrowseCountBean query(int id) {
		BrowseCountBean bean = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		Cursor cursor = db.query(T_COUNT, null, C_ID + "=" + id, null, null,
				null, null);
		// _id is the primary key, so at most one row matches; null is returned when none does.
		if (cursor.moveToNext()) {
			bean = new BrowseCountBean();
			bean.id = cursor.getInt(cursor.getColumnIndex(C_ID));
			bean.count = cursor.getInt(cursor.getColumnIndex(C_COUNT));
			bean.tcount = cursor.getInt(cursor.getColumnIndex(C_TCOUNT));
		}
		cursor.close();
		return bean;
	}

	public void update(int id, int count, int tcount) {
		if (db == null) {
			db = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put(C_ID, id);
		values.put(C_COUNT, count);
		values.put(C_TCOUNT, tcount);
		db.update(T_COUNT, values, C_ID + "=?",
				new String[] { String.valueOf(id) });
	}

	public void del(int id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(T_COUNT, C_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	public void saveTime(String date) {
		if (db == null) {
			db = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		// The time is always stored under _id 0, so a second saveTime fails on the key and the
		// first value is kept.
		values.put(C_ID, 0);
		values.put(C_TIME, date);
		db.insert(T_TIME, null, values);
	}
	
	public void updateTime(String date) {
		if (db == null) {
			db = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put(C_ID, 0);
		values.put(C_TIME, date);
		db.update(T_TIME, values, C_ID + "=?", new String[] { String.valueOf(0) });
	}
	
	public String queryTime() {
		String date = null;
		if (db == null) {
			db = getWritableDatabase();
		}
		Cursor cursor = db.query(T_TIME, null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			 date = cursor.getString(cursor.getColumnIndex(C_TIME));
		}
		cursor.close();
		return date;
	}

	@Override
	public void close() {
		sdf = null;
		if (db != null) {
			db.close();
		}
	}
}
