/*
 * Base for SQLite helpers. open() builds a SQLiteOpenHelper from the subclass's name, version and
 * SQL lists, then opens a writable database into mDb. Subclasses query mDb and may register
 * cursors, and close() shuts those cursors along with the helper.
 */
package com.nordanor.libs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类基类：子类给出库名、版本和建表/删表语句
 */
public abstract class AbstractDatabaseHelper {
	protected SQLiteDatabase mDb;
	private SQLiteOpenHelper mOpenHelper;
	private final List<Cursor> mCursors = new ArrayList<Cursor>();

	protected abstract String getTag();

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String[] createDBTables();

	protected abstract String[] dropDBTables();

	public AbstractDatabaseHelper open(Context context) {
		// The version decides what happens on open. A new file runs the create statements. A
		// version higher than the stored one drops the listed tables and recreates them, which
		// loses their rows.
		mOpenHelper = new SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : createDBTables()) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Log.w(getTag(), "upgrade " + oldVersion + " -> " + newVersion);
				for (String sql : dropDBTables()) {
					db.execSQL(sql);
				}
				onCreate(db);
			}
		};
		// Opens at once, so any create or upgrade runs here, on the calling thread.
		mDb = mOpenHelper.getWritableDatabase();
		return this;
	}

	protected void startManagingCursor(Cursor cursor) {
		mCursors.add(cursor);
	}

	public void close() {
		for (Cursor cursor : mCursors) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		mCursors.clear();
		if (mOpenHelper != null) {
			mOpenHelper.close();
		}
	}
}
