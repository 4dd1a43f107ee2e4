/*
 * Stores messages for every account in one SQLite table, and scopes nearly all listing, counting
 * and bulk deletes to the name from MyApplication.getLogin_Name(). Messages enter through insert
 * and are listed newest first, either all or by msgtype. updateRead switches them between unread
 * (0) and read, and the query methods count them. Each write runs in its own transaction on the
 * inherited mDb. Errors are printed and swallowed, so callers get an empty list, zero or a silent
 * no-op.
 */
package com.nordanor.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.nordanor.app.MyApplication;
import com.nordanor.libs.db.AbstractDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDBHelper extends AbstractDatabaseHelper {
	public static final String TABNAME = "messagetable";
	public static final String ROW_ID = "_id";
	public static final String ROW_USER = "user";
	public static final String ROW_MSGTYPE = "msgtype";
	public static final String ROW_ISREAD = "isread";
	public static final String ROW_MSGBODY = "msgbody";
	public static final String ROW_LOCALTIME = "localtime";

	@Override
	protected String getTag() {
		return "messageDbtag";
	}

	@Override
	protected String getDatabaseName() {
		return "messagedb";
	}

	@Override
	protected int getDatabaseVersion() {
		return MyApplication.messageVersion;
	}

	@Override
	protected String[] createDBTables() {
		// user has the default case-sensitive collation, so user=? matches only the exact
		// spelling; localtime is stored as whatever text the caller supplies.
		return new String[] { "create table if not exists " + TABNAME + " ("
				+ ROW_ID + " Integer primary key AUTOINCREMENT, " + ROW_USER
				+ " varchar(255)," + ROW_ISREAD + " Integer," + ROW_MSGTYPE
				+ " Integer," + ROW_MSGBODY + " varchar(255)," + ROW_LOCALTIME
				+ " varchar(255))", };
	}

	@Override
	protected String[] dropDBTables() {
		return new String[] { "Drop table if exists " + TABNAME };
	}

	/**
	 * 查询当前賬号的所有消息
	 */
	public ArrayList<MessageInfo> getAllMessage() {
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
		Cursor cur = null;
		try {
			String where = "";
			String[] args = null;
			where += " " + ROW_USER + "=?";
			args = new String[] { MyApplication.getLogin_Name() };
			// Ordering by _id desc lists the most recently inserted message first, since
			// AUTOINCREMENT ids only grow.
			cur = mDb.query(TABNAME, null, where, args, null, null, ROW_ID
					+ " desc");
			startManagingCursor(cur);
			while (cur.moveToNext()) {
				MessageInfo r = new MessageInfo();
				// _id is kept as text; deleteMsg and updateRead place it back into their where
				// clauses.
				r._id = cur.getString(cur.getColumnIndex(ROW_ID));
				r.user = cur.getString(cur.getColumnIndex(ROW_USER));
				r.msgbody = cur.getString(cur.getColumnIndex(ROW_MSGBODY));
				r.msgtype = cur.getInt(cur.getColumnIndex(ROW_MSGTYPE));
				r.isread = cur.getInt(cur.getColumnIndex(ROW_ISREAD));
				r.localtime = cur.getString(cur.getColumnIndex(ROW_LOCALTIME));
				messages.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return messages;
	}

	/**
	 * 
	 * 根据当前賬号和消息类型查询
	 * 
	 * @param msgtype
	 */
	public ArrayList<MessageInfo> getTypeMessage(String msgtype) {
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
		Cursor cur = null;
		try {
			String where = "";
			String args[] = null;
			where += " " + ROW_USER + "=? and " + ROW_MSGTYPE + "=?";
			// msgtype is bound as text, e.g. "2", and SQLite converts it to match the Integer
			// column before comparing.
			args = new String[] { MyApplication.getLogin_Name(), msgtype };
			cur = mDb.query(TABNAME, null, where, args, null, null, ROW_ID
					+ " desc");
			startManagingCursor(cur);
			while (cur.moveToNext()) {
				MessageInfo r = new MessageInfo();
				r._id = cur.getString(cur.getColumnIndex(ROW_ID));
				r.user = cur.getString(cur.getColumnIndex(ROW_USER));
				r.msgbody = cur.getString(cur.getColumnIndex(ROW_MSGBODY));
				r.msgtype = cur.getInt(cur.getColumnIndex(ROW_MSGTYPE));
				r.isread = cur.getInt(cur.getColumnIndex(ROW_ISREAD));
				r.localtime = cur.getString(cur.getColumnIndex(ROW_LOCALTIME));
				messages.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return messages;
	}

	/**
	 * 删除消息
	 * 
	 * @param _id
	 */
	public void deleteMsg(String _id) {
		if (mDb.isOpen()) {
			try {
				mDb.beginTransaction();
				// Deletes by id alone, without checking which account owns the row.
				mDb.delete(TABNAME, " " + ROW_ID + "=?", new String[] { _id });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}

	/**
	 * 删除所有
	 */
	public void deleteAll() {
		if (mDb.isOpen()) {
			mDb.beginTransaction();
			try {
				// Only the current account's rows go; other accounts' messages remain.
				mDb.delete(TABNAME, " " + ROW_USER + "=?",
						new String[] { MyApplication.getLogin_Name() });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}

	/**
	 * 删除指定消息
	 */
	public void deleteMsgType(String msgType) {
		if (mDb.isOpen()) {
			mDb.beginTransaction();
			try {
				mDb.delete(TABNAME, " " + ROW_USER + "=? and " + ROW_MSGTYPE
						+ "=?", new String[] { MyApplication.getLogin_Name(),
						msgType });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}

	/**
	 * 插入消息
	 * 
	 * @param info
	 */
	public void insert(MessageInfo info) {
		if (info == null) {
			return;
		}
		mDb.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ROW_USER, info.user);
			values.put(ROW_MSGTYPE, info.msgtype);
			values.put(ROW_ISREAD, info.isread);
			values.put(ROW_MSGBODY, info.msgbody);
			values.put(ROW_LOCALTIME, info.localtime);
			// The row's user comes from info, not the login name. The list queries show it only
			// when the two match. insert returns the new id, or -1 if the row was rejected.
			long id = mDb.insert(TABNAME, null, values);
			mDb.setTransactionSuccessful();
			Log.e("MessageService", "dbhelp insert---" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
	}

	/**
	 * 修改阅读状态
	 * 
	 */
	public void updateRead(MessageInfo info, int isread) {
		if (info == null) {
			return;
		}
		mDb.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ROW_ISREAD, isread);
			// The id is joined straight into the where clause, with no bound arguments.
			mDb.update(TABNAME, values, ROW_ID + "=" + info._id, null);
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
	}

	/**
	 * 修改阅读状态
	 * 
	 */
	public void updateRead(List<MessageInfo> info, int isread) {
		// The list must be non-null; an empty one returns before any transaction starts.
		if (info.isEmpty()) {
			return;
		}
		mDb.beginTransaction();
		try {
			// All updates share one transaction, so an exception part-way keeps none of them.
			for (int i = 0; i < info.size(); i++) {
				MessageInfo messageInfo = info.get(i);
				ContentValues values = new ContentValues();
				values.put(ROW_ISREAD, isread);
				mDb.update(TABNAME, values,
						ROW_ID + "=" + messageInfo._id, null);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
	}

	/**
	 * 未读消息
	 */
	public int queryUnread() {
		int size = 0;
		// Without a login name the result is 0 and the database is not queried.
		if (MyApplication.getLogin_Name() == null
				|| MyApplication.getLogin_Name().equals("")) {
			size = 0;
		} else {
			Cursor cur = null;
			try {
				// The login name is lower-cased here, so only rows whose user is stored in lower
				// case are counted.
				cur = mDb
						.query(TABNAME, null, " " + ROW_ISREAD + "=? and "
								+ ROW_USER + "=?",
								new String[] { String.valueOf(0),
										MyApplication.getLogin_Name()
												.toLowerCase() }, null, null, null);
				// The count is the number of matching rows the cursor holds.
				size = cur.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return size;
	}

	/**
	 * 指定类型未读消息
	 */
	public int queryUnread(String type) {
		int size = 0;
		if (MyApplication.getLogin_Name() != null
				&& !MyApplication.getLogin_Name().equals("")) {
			Cursor cur = null;
			try {
				// Adds a msgtype filter, and matches the login name as given, without
				// lower-casing.
				cur = mDb.query(TABNAME, null, " " + ROW_ISREAD + "=? and "
						+ ROW_USER + "=? and " + ROW_MSGTYPE + "=?",
						new String[] { "0", MyApplication.getLogin_Name(),
								type }, null, null, null);
				size = cur.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}

		return size;
	}

	/**
	 * 指定消息类型总数
	 * 
	 * @param type
	 */
	public int queryTypeCount(String type) {
		int size = 0;
		if (MyApplication.getLogin_Name() != null
				&& !MyApplication.getLogin_Name().equals("")) {
			Cursor cur = null;
			try {
				// Counts read and unread messages alike for one type of the current account.
				cur = mDb.query(
						TABNAME,
						null,
						" " + ROW_USER + "=? and " + ROW_MSGTYPE + "=?",
						new String[] { MyApplication.getLogin_Name(), type },
						null, null, null);
				size = cur.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null)
					cur.close();
			}
		}

		return size;
	}

}
