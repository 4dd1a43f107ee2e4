/*
 * Lists the stored push messages of one type, given by the "msgType" extra, read from the local
 * message database. onCreate sets the title from the static titles map, loads the list, then marks
 * the loaded messages read. A tap opens a track map when the message body has a non-empty
 * relationId; a long press offers deleting one message; the nav right button clears every message
 * of the type after confirmation. Each database change opens its own MessageDBHelper, closes it,
 * then calls refreshList to reload the adapter and the footer text. Pressing back returns
 * RESULT_OK to the caller.
 */
package com.nordanor.app.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.db.MessageInfo;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息显示列表
 */

public class MessageListActivity extends BaseActivity {

	ListView mListview;
	MessageAdapter mAdapter;
	/**
	 * Nav titles keyed by the msgType string; shared by all instances.
	 */
	static HashMap<String, String> titles = new HashMap<String, String>();

	String msgType;

	static {
		titles.put("1", "车辆故障提醒");
		titles.put("2", "车辆保养提醒");
		titles.put("7", "车辆碰撞提醒");
		titles.put("10", "车辆被拖吊提醒");
		titles.put("8", "电瓶低电压提醒");
		titles.put("9", "设备断电或离线提醒");
		titles.put("19", "温馨提示");
	}

	MyFootView footview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messagelist);
		getNavRightButton().setText("清空");
		getNavRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAll();
			}
		});

		msgType = getIntent().getStringExtra("msgType");

		// A type missing from the map, or no type at all, falls back to the generic "消息提醒" title.
		String title = TextUtils.isEmpty(titles.get(msgType)) ? "消息提醒" : titles.get(msgType);
		setNavTitle(title);
		mListview = (ListView) findViewById(R.id.message_listview);
		mAdapter = new MessageAdapter(this);
		// 为ListView添加FootVIew
		footview = new MyFootView(this);
		// The footer is not selectable, so item clicks only fire for real messages; it holds the
		// empty or end-of-list text.
		mListview.addFooterView(footview, null, false);
		mListview.setAdapter(mAdapter);
		// Must run before updateRead, which marks exactly the list currently held by the adapter.
		refreshList();
		// 将消息置已读
		updateRead();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A body without relationId throws a JSONException that is caught, so the tap
					// does nothing.
					MessageInfo messageInfo = mAdapter.getData().get(position);
					JSONObject jsonObject = new JSONObject(messageInfo.msgbody);
					String relationId = jsonObject.getString("relationId");
					if (!Utils.isStringEmpty(relationId)) {
						Intent intent = new Intent(MessageListActivity.this, SosTrackMapActivity.class);
						intent.putExtra("relationId", relationId);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MessageListActivity.this);
				builder.setCancelable(true);
				builder.setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is "删除"; "取消" only dismisses the dialog.
						if (which == 0) {
							// 删除
							MessageDBHelper dBHelper = new MessageDBHelper();
							dBHelper.open(MessageListActivity.this);
							MessageInfo messageInfo = mAdapter.getData().get(position);
							dBHelper.deleteMsg(messageInfo._id);
							dBHelper.close();
							refreshList();
						}

						dialog.dismiss();
					}
				});
				builder.show();
				return true;
			}

		});

	}

	@Override
	public void onBackPressed() {
		// Set before super so the result is in place when the activity finishes.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void updateRead() {
		MessageDBHelper dBHelper = new MessageDBHelper();
		dBHelper.open(this);
		// Marks the shown messages with a read value of 1, then reloads so the list reflects it.
		dBHelper.updateRead(mAdapter.getData(), 1);
		dBHelper.close();
		refreshList();
	}

	private void deleteAll() {

		final IAlertDialog dialog = new IAlertDialog(this);
		dialog.setContent("是否清空消息");
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDBHelper dBHelper = new MessageDBHelper();
				dBHelper.open(MessageListActivity.this);
				// Removes every stored message of the current type, not only the visible rows.
				dBHelper.deleteMsgType(msgType);
				dBHelper.close();
				refreshList();
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	public void refreshList() {
		// With no msgType nothing is loaded, and the adapter and footer keep their current state.
		if (!TextUtils.isEmpty(msgType)) {
			MessageDBHelper dBHelper = new MessageDBHelper();
			dBHelper.open(this);
			ArrayList<MessageInfo> list = dBHelper.getTypeMessage(msgType);
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			if (list.size() == 0) {
				// Type "19" with getIsBindDevice() equal to "0" gets the warm-tip wording; every
				// other empty case gets the generic text.
				if (msgType.equals("19")) {
					if (MyApplication.getIsBindDevice().equals("0")) {
						footview.showGetOverText("没有温馨提示消息");
					} else {
						footview.showGetOverText("没有提醒消息");
					}
				} else {
					footview.showGetOverText("没有提醒消息");
				}
				// Hides the clear button when there is nothing to clear.
				getNavRightButton().setVisibility(View.INVISIBLE);
			} else {
				getNavRightButton().setVisibility(View.VISIBLE);
				footview.showGetOverText(getString(R.string.getalldata));
			}
			dBHelper.close();
		}

	}

	/**
	 * 适配器
	 */
	class MessageAdapter extends BaseAdapter {

		ArrayList<MessageInfo> data = new ArrayList<MessageInfo>();
		LayoutInflater inflater;

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<MessageInfo> data) {
			// Replaces the list reference; callers must call notifyDataSetChanged afterwards.
			this.data = data;
		}

		public ArrayList<MessageInfo> getData() {
			return data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated only when there is no recycled view; the holder rides along in the
			// tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.messageitem, null);
				ViewHold hold = new ViewHold();
				hold.title = (TextView) convertView.findViewById(R.id.title);
				hold.detail = (TextView) convertView.findViewById(R.id.detail);
				hold.localtime = (TextView) convertView.findViewById(R.id.localtime);
				convertView.setTag(hold);
			}
			MessageInfo info = data.get(position);
			ViewHold hold = (ViewHold) convertView.getTag();
			// Stays empty if the body is not JSON or has no "msg" key.
			String msg = "";
			try {
				JSONObject object = new JSONObject(info.msgbody);
				msg = object.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// msgtype 1 shows a fault title, 2 a maintenance title, and anything else the generic
			// one.
			if (info.msgtype == 1) {
				hold.title.setText("故障提醒");
				hold.detail.setText(msg);
				hold.localtime.setText(info.localtime);
			} else if (info.msgtype == 2) {
				hold.title.setText("维保提醒");
				hold.detail.setText(msg);
				hold.localtime.setText(info.localtime);
			} else {
				hold.title.setText("消息提醒");
				hold.detail.setText(msg);
				hold.localtime.setText(info.localtime);
			}

			return convertView;
		}

		class ViewHold {
			TextView title;
			TextView detail;
			TextView localtime;
		}
	}

}
