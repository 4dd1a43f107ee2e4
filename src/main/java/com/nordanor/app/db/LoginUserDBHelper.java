/*
 * Keeps a local SQLite table of accounts that have logged in, with the hooks the base helper calls
 * to name, version, create and drop the database. insertOrUpdateUser keeps one row per username
 * and stamps the login time. getAllUsers reads the list back newest first, and deleteUser removes
 * an entry. All three work on the inherited mDb handle.
 */
package com.nordanor.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.nordanor.app.MyApplication;
import com.nordanor.libs.db.AbstractDatabaseHelper;

import java.util.ArrayList;

/**
 * 登陆的用户列表
 * 
 */
public class LoginUserDBHelper extends AbstractDatabaseHelper {
	public static final String TABNAME = "loginusertable";
	public static final String ROW_ID = "_id";
	public static final String ROW_USERNAME = "username";
	public static final String ROW_PASSWORD = "password";
	public static final String ROW_LOGINTIME = "logintime";
	public static final String ROW_ACTIVEUSER = "activeuser";

	@Override
	protected String getTag() {
		return "loginuserDbtag";
	}

	@Override
	protected String getDatabaseName() {
		return "loginuserdb";
	}

	@Override
	protected int getDatabaseVersion() {
		return MyApplication.loginuserVersion;
	}

	@Override
	protected String[] createDBTables() {
		// NOCASE on username makes every username=? comparison case-insensitive, so "Alice" and
		// "alice" match the same row. logintime is declared date but receives epoch milliseconds.
		return new String[] {
				"create table if not exists "
						+ TABNAME
						+ " ("
						+ ROW_ID
						+ " Integer primary key AUTOINCREMENT, "
						+ ROW_USERNAME
						+ " varchar COLLATE NOCASE,"
						+ ROW_PASSWORD
						+ " varchar,"
						+ ROW_LOGINTIME
						+ " date,"
						+ ROW_ACTIVEUSER + " Integer)", };
	}

	@Override
	protected String[] dropDBTables() {
		return new String[] { "Drop table if exists " + TABNAME };
	}

	/**
	 * 查询所有登陆的用户
	 */
	public ArrayList<LoginUserInfo> getAllUsers() {
		ArrayList<LoginUserInfo> users = new ArrayList<LoginUserInfo>();
		Cursor cur = null;
		try {
			// Only username and password are read. Sorting by logintime desc puts the latest login
			// first: rows stamped 2000 and 1000 come back in that order.
			cur = mDb.query(TABNAME, new String[] { ROW_USERNAME, ROW_PASSWORD },
					null, null, null, null, LoginUserDBHelper.ROW_LOGINTIME+" desc");
			startManagingCursor(cur);
			while (cur.moveToNext()) {
				String username = cur.getString(cur.getColumnIndex(ROW_USERNAME));
				String password = cur.getString(cur.getColumnIndex(ROW_PASSWORD));
				LoginUserInfo userInfo = new LoginUserInfo(username,password);
				users.add(userInfo);
			}
		} catch (Exception e) {
			// On failure the list is still returned, empty or partly filled, instead of throwing.
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return users;
	}

	/**
	 * 删除用户
	 * 
	 * @param userName
	 */
	public void deleteUser(String userName) {
		if (mDb.isOpen()) {
			try {
				mDb.beginTransaction();
				mDb.delete(TABNAME, " " + ROW_USERNAME + "=?",
						new String[] { userName });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even after an exception; without setTransactionSuccessful the delete is rolled
			// back.
			mDb.endTransaction();
		}
	}

	/**
	 * 插入或者更新用户
	 * 
	 * @param loginInfo
	 */
	public void insertOrUpdateUser(LoginUserInfo loginInfo) {
		if (loginInfo == null) {
			return;
		}
		mDb.beginTransaction();
		Cursor cur = null;
		try {
			// Because of NOCASE, saving "Bob" finds an existing "bob" row and updates it rather
			// than inserting a second one.
			cur = mDb.query(TABNAME, new String[] { ROW_ID }, " "
					+ ROW_USERNAME + "=?",
					new String[] { loginInfo.getUsername() }, null, null, null);
			startManagingCursor(cur);
			ContentValues values = new ContentValues();
			values.put(ROW_USERNAME, loginInfo.getUsername());
			values.put(ROW_PASSWORD, loginInfo.getPassword());
			// This timestamp is what getAllUsers sorts on; activeuser is reset to 0 on every save.
			values.put(ROW_LOGINTIME, System.currentTimeMillis());
			values.put(ROW_ACTIVEUSER, 0);
			if (cur.moveToFirst()) {
				mDb.update(TABNAME, values, " " + ROW_USERNAME + "=?",
						new String[] { loginInfo.getUsername() });
			} else {
				mDb.insert(TABNAME, null, values);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Reached after the finally, so the cursor is closed before the transaction ends.
		mDb.endTransaction();
	}
}
