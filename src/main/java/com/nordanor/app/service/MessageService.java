/*
 * Each start of this service fetches pending push messages from the gateway on a new thread. Every
 * message is stored in the local message database, shown as a system notification, and a broadcast
 * then tells the home screen to reload its list. Messages are requested under the device IMEI as
 * push id. A tapped notification comes back as a broadcast whose msgType and relationId extras are
 * the ones NotificationClickReceiver reads.
 */
package com.nordanor.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.db.MessageInfo;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.HttpWork;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

	private static final String TAG = "MessageService";
	/**
	 * Binding returns a plain Binder whose onTransact only defers to the default handling, so a
	 * bound client gets no operations.
	 */
	private final IBinder mBinder = new Binder() {
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	/**
	 * Runs on its own thread because it makes a blocking network call followed by database writes.
	 */
	private Runnable task = new Runnable() {

		public void run() {
			String url = "https://api.example:33080/gwapi/gwapi"
					+ "?q=msgList&pushId="
					+ Utils.getIMEI(getBaseContext())
					+ "&appName=" + PackagePostData.APPNAME;
			Log.d(TAG, "url=" + url);
			String res[] = HttpWork.postResponse(url, "");
			// Only a status of "0" in res[0] leads to parsing res[1] as JSON; any other status
			// ends the run without saving or notifying.
			if (res[0].equals("0")) {
				Log.d(TAG, res[1]);
				try {
					JSONObject js = new JSONObject(res[1]);

					if (js.has("result")
							&& js.getString("result").equals(
									"0"))// result==0 表示有新的消息需要处理
					{
						JSONArray messageList = js.getJSONArray("msgList");
						for (int i = 0; i < messageList.length(); i++) {
							JSONObject message = messageList.getJSONObject(i);
							// Optional fields fall back to empty strings when absent, so a message
							// without msg still produces a notification, just with an empty title.
							String msgTitle = "";
							if (message.has("msg"))
								msgTitle = message.getString("msg");
							String username = "";
							if (message.has("username"))
								username = message.getString("username");
							String relationId = "";
							if (message.has("relationId"))
								relationId = message.getString("relationId");
							
							SharedPreferences sharedPreferences = getSharedPreferences(
									"nordanor.xml",
									Context.MODE_PRIVATE);
							String loginname = sharedPreferences.getString(
									"loginname", "");
							// Messages that carry no username are filed under the stored login
							// name, which itself defaults to empty when no one has logged in.
							if ("".equals(username))
								username = loginname;

							// getString throws if msgType is missing; the exception ends the loop,
							// skipping the remaining messages and the refresh broadcast.
							if("19".equals(message.getString("msgType"))){
								Intent intents = new Intent(
										HomeActivity.Receiver_HomeActivity_getCredits);
								sendBroadcast(intents);
								
							}
							
							// 保存到数据库
							String pushTime = Utils.getNowTime();
							// Falls back to the device's current time when the server sends no
							// pushTime.
							if (message.has("pushTime"))
								pushTime = message.getString("pushTime");
							saveMessage(getBaseContext(), message, username,pushTime);
							// 提示消息
							showNotification(message.getString("msgType"),
									msgTitle, relationId);
						}
						// 本地刷新消息列表
						if (messageList.length() > 0) {
							// Sent once after the whole batch, not once per message, so the home
							// screen reloads from the database a single time.
							Intent intents = new Intent(
									HomeActivity.Receiver_HomeActivity_DBCHANGE);
							sendBroadcast(intents);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@SuppressWarnings("deprecation")
	private void showNotification(String type, String msgTitle,
			String relationId) {
		NotificationManager notificationManager = (NotificationManager) getBaseContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				msgTitle, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		Intent intent = new Intent("com.app.nordanor.noti.msg.click");
		intent.putExtra("msgType", type);
		intent.putExtra("relationId", relationId);
		// The shared counter is bumped twice per notification, for example from 4 to 5 for the
		// request code and then to 6 for the id. Distinct request codes keep FLAG_UPDATE_CURRENT
		// from overwriting the extras of earlier notifications.
		PendingIntent contentIntent = PendingIntent.getBroadcast(
				getBaseContext(), ++MyApplication.notificationNum, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getBaseContext(), "消息提醒", msgTitle,
				contentIntent);
		notificationManager.notify(++MyApplication.notificationNum,
				notification);
	}

	/**
	 * Opens its own helper for each message and closes it in finally, so the database is released
	 * even when msgType cannot be read. Each row is stored unread, with the full message JSON as
	 * its body and the lower-cased user name.
	 */
	private void saveMessage(Context context, JSONObject message,
			String username, String pushTime) {
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(context);

		MessageInfo info = new MessageInfo();
		try {
			info.isread = 0;
			info.msgtype = message.getInt("msgType");
			info.msgbody = message.toString();
			info.localtime = pushTime;
			info.user = username.toLowerCase();
			dbHelper.insert(info);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Every onStart starts a new thread, so starts close together can fetch and save at the
		// same time.
		new Thread(task).start();
		super.onStart(intent, startId);
	}

}
