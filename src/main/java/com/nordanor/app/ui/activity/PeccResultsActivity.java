/*
 * Posts a vehicle query built from the brandId, vinNo and engineNo extras to
 * MyApplication.pecc_url, and saves those values with the city in a per-user preferences file. The
 * response handler reads the first top-level JSON object and turns each nested record into a
 * PeccInfo. It orders the records newest first by their parsed "when" time and appends them to
 * mPeccInfos, which ListAdapter renders as rows that cannot be clicked. The footer view shows the
 * loading, done and failure states, and its refresh button reruns doQuery.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.net.ResponseHandler;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PeccResultsActivity extends BaseActivity
{
	private MyFootView footView;
	private ListView mResultList;
	private Button reTry;	

	/**
	 * Backing list for ListAdapter; it is only appended to, in onSuccess, and nothing here removes
	 * entries.
	 */
	private ArrayList<PeccInfo> mPeccInfos;
	private ListAdapter mAdapter;

	private String mCity;
	private String mBrandId;
	private String mEngineNo;
	private String mVinNo;
	/**
	 * Weekday names from R.array.dayweek, read by formatDateWeek at index 0 for Sunday through 6
	 * for Saturday, so the array needs at least seven entries.
	 */
	private String[] dayWeek;

	private ResponseHandler mHandler = new ResponseHandler()
	{
		@Override
		public void onSuccess(int eventId, String result)
		{
			Log.e("test", "result=" + result);

			// The done text is set before parsing; the catch below replaces it if the JSON is
			// malformed.
			footView.showGetOverText(getString(R.string.getalldata));

			try
			{
				JSONObject rj = new JSONObject(result);
				Iterator<String> root = rj.keys();
				// Only the first top-level key is read; an empty object adds nothing but still
				// reaches notifyDataSetChanged.
				if (root.hasNext())
				{
					String lpno = root.next();
					JSONObject data = rj.getJSONObject(lpno);

					// 遍历查询结果数据
					Iterator<String> keys = data.keys();
					// Groups records by their time, keeping read order within a group, so several
					// records at the same moment all survive.
					HashMap<Long, ArrayList<PeccInfo>> peccInfos = new HashMap<Long, ArrayList<PeccInfo>>();
					ArrayList<Long> timeInfos = new ArrayList<Long>();
					while (keys.hasNext())
					{
						String key = keys.next();
						JSONObject record = data.getJSONObject(key);
						// Each record's "when" string is parsed to epoch milliseconds. That number
						// is both the map key and the sort value; records of the same time share one key.
						long mapKey = Utils.formateDateTime(record.getString("when")).getTime();
						PeccInfo pi = new PeccInfo();
						pi.time = formatDateWeek(record.getString("when"));
						pi.place = record.getString("where");
						pi.action = record.getString("why");
						if (record.has("WSH"))
							pi.wsh = record.getString("WSH");
						if (!peccInfos.containsKey(mapKey))
							peccInfos.put(mapKey, new ArrayList<PeccInfo>());
						peccInfos.get(mapKey).add(pi);
						// One entry per record with duplicates kept, so the reverse loop visits a
						// shared time once for each record in its group.
						timeInfos.add(mapKey);
					}
				
					Collections.sort(timeInfos);
					
					// 按时间从新到旧排列
					for(int i = timeInfos.size() - 1 ; i >= 0; i--){
					mPeccInfos.add(peccInfos.get(timeInfos.get(i)).remove(0));
					}					
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				footView.showGetOverText("操作失败！");
			}

			// Runs after both outcomes; on a JSONException nothing has been appended, because
			// appending only starts after every record has parsed.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(int eventId, String error)
		{
			footView.showGetOverText("数据返回失败！");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pecc_results);

		Intent intent = getIntent();
		mBrandId = intent.getStringExtra("brandId");
		mEngineNo = intent.getStringExtra("engineNo");
		mVinNo = intent.getStringExtra("vinNo");
		mCity = intent.getStringExtra("city");
		setNavTitle(mBrandId);
		
		dayWeek = getResources().getStringArray(R.array.dayweek);

		footView = new MyFootView(this);
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				doQuery();
			}
		});

		mResultList = (ListView) findViewById(R.id.pecc_list);
		// The footer is added before setAdapter, which older ListView versions require, and with
		// isSelectable false so it takes no clicks.
		mResultList.addFooterView(footView, null, false);
		mPeccInfos = new ArrayList<PeccInfo>();
		mAdapter = new ListAdapter();
		mResultList.setAdapter(mAdapter);

		doQuery();
	}
	
	/**
	 * Builds the first space-separated part of "when", the weekday name, then the second part; the
	 * string needs at least one space because times[1] is read unconditionally, and anything after
	 * a second space is dropped.
	 */
	private String formatDateWeek(String time)
	{
		Date nowDate = Utils.formateDateTime(time);
		// 获取日历的实例
		Calendar calendar = Calendar.getInstance();	
		// 设置时间
		calendar.setTime(nowDate);
		// 星期几，0 表示星期日
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String dayOfWeek = "";
		if(day == 0){
			dayOfWeek = dayWeek[0];
		}else if(day == 1){
			dayOfWeek = dayWeek[1];
		}else if(day == 2){
			dayOfWeek = dayWeek[2];
		}else if(day == 3){
			dayOfWeek = dayWeek[3];
		}else if(day == 4){
			dayOfWeek = dayWeek[4];
		}else if(day == 5){
			dayOfWeek = dayWeek[5];
		}else if(day == 6){
			dayOfWeek = dayWeek[6];
		}
		
		String[] times = time.split(" ");
		return times[0] + " " + dayOfWeek + " " + times[1];
	}

	private void doQuery()
	{
		// Runs before mNetWorkThread is reassigned; both onCreate and the retry button reach here,
		// and every request reports to the same mHandler.
		cancelNetThread();
		footView.showGetingProgress();

		// type is fixed at 02, and a missing extra is formatted as the text "null".
		String params = String
				.format("vehicle=%1$s&type=02&VIN=%2$s&EIN=%3$s",
						mBrandId, mVinNo,
						mEngineNo);
		mNetWorkThread = new NetWorkThread(MyApplication.pecc_url,
				EventId.peccquery, mHandler);
		mNetWorkThread.post(params);
		
		// 缓存查询记录
		SharedPreferences peccQuerycach = getSharedPreferences(MyApplication.getUSER_ID()
				+ "_peccquery.xml", MODE_PRIVATE);
		SharedPreferences.Editor peccQuerycacheEditor = peccQuerycach.edit();
		peccQuerycacheEditor.putString("sharedCity", mCity);
		peccQuerycacheEditor.putString("sharedBrandId", mBrandId);
		peccQuerycacheEditor.putString("sharedEngineNo", mEngineNo);
		peccQuerycacheEditor.putString("sharedVinNo", mVinNo);
		peccQuerycacheEditor.commit();

	}

	/**
	 * One displayed record: time already holds the date, weekday and time text, and wsh stays null
	 * when the record has no WSH field.
	 */
	private class PeccInfo
	{
		String time;
		String action;
		String place;
		String wsh;
	}

	private class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mPeccInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mPeccInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Every row is disabled, so rows neither respond to clicks nor show selection.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Only fresh rows inflate and look up the four TextViews; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(PeccResultsActivity.this)
						.inflate(R.layout.pecc_item, null);

				holder = new ViewHolder();
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.peccTime);
				holder.txt_wsh = (TextView) convertView
						.findViewById(R.id.peccWsh);
				holder.txt_where = (TextView) convertView
						.findViewById(R.id.peccPlace);
				holder.txt_why = (TextView) convertView
						.findViewById(R.id.peccAction);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			PeccInfo info = mPeccInfos.get(position);
			holder.txt_time.setText(info.time);
			// A number that Utils.isStringEmpty reports empty, such as one from a record without
			// WSH, shows a fixed fallback label after the prefix.
			String wsh = Utils.isStringEmpty(info.wsh) ? "未知" : info.wsh;
			holder.txt_wsh.setText("单号 " + wsh);
			holder.txt_where.setText(info.place);
			holder.txt_why.setText(info.action);
			return convertView;
		}
	}

	class ViewHolder
	{
		TextView txt_time;
		TextView txt_wsh;
		TextView txt_where;
		TextView txt_why;
	}
}
