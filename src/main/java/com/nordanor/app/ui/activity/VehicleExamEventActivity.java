/*
 * Fetches the diagnostic events for the vehicle whose object id MyApplication holds, and lists
 * them grouped by system in a ListView. onCreate builds the header text, the adapter and a footer
 * that reports loading and result status, then posts the request. uiSuccess clears the adapter's
 * list and rebuilds it by calling parseArray for five system arrays and parseOtherArray for the
 * last one. Each call appends a title row, then either a count row plus one row per entry, or a
 * single placeholder row. The flat list therefore encodes its grouping through each
 * ExamEventInfo's type and contenttype, which MyAdapter maps to one of five row layouts.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyFootView;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障事件(诊断事件)详细页面
 */
public class VehicleExamEventActivity extends BaseActivity{
	ListView mListview;
	MyAdapter mAdapter;
	MyFootView mFootView;
	String vehicleId;
	TextView txt_titlenote;
	TextView txt_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_checkexam);
		setNavTitle("详细(部分)");
		txt_titlenote=(TextView) findViewById(R.id.checkexamnote);
		// A missing examTime extra becomes an empty string, so the title shows nothing there
		// rather than the text null.
		String examTime =getIntent().getStringExtra("examTime")==null?"":getIntent().getStringExtra("examTime");
		String titlenote=String.format(getString(R.string.check_detail_title), examTime,MyApplication.getLpno());
		txt_titlenote.setText(titlenote);
		mListview = (ListView) findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mFootView = new MyFootView(this);
		mFootView.showGetOverText("无内容！");
		// The footer is not selectable and is added before setAdapter; it shows the no-content
		// text until the request starts.
		mListview.addFooterView(mFootView, null, false);
		mListview.setAdapter(mAdapter);
		getVehicleExamEvent();
	}
	
	private void getVehicleExamEvent() {
		mFootView.showGetingProgress();
		String params = PackagePostData.getVehicleExamEvent(MyApplication.getObjId());
		mNetWorkThread = new NetWorkThread(
				EventId.getVehicleExamEvent, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	
	/**
	 * 解析动力系统,底盘系统,车身系统，信号系统，历史故障
	 * @param list
	 */
	private void parseArray(JSONArray list, String title) {
		int arraylength = list.length();
		ExamEventInfo titleinfo = new ExamEventInfo();
		titleinfo.type = 0;
		titleinfo.title = title;
		mAdapter.getData().add(titleinfo);
		// A non-empty section gets a count row (type 3) before its entries; an empty one gets only
		// a type -1 placeholder after its title.
		if (arraylength > 0) {
			ExamEventInfo countInfo = new ExamEventInfo();
			countInfo.penaltyDesc = "已检测到"+arraylength+"项";
			countInfo.type = 3;
			mAdapter.getData().add(countInfo);
			for (int i = 0; i < arraylength; i++) {
				try {
					JSONObject item = list.getJSONObject(i);
					ExamEventInfo info = new ExamEventInfo();
					info.penaltyDesc = item.getString("penaltyDesc");
					info.type = 1;
					// contenttype marks the position for the row background: every entry but the
					// last gets 1 and the last gets 2, so three entries give 1, 1, 2 and a single
					// entry gives 2.
					if (i >= 0 && i < arraylength - 1) {
						info.contenttype = 1;
					} else if (i == arraylength - 1) {
						info.contenttype = 2;
					}
					mAdapter.getData().add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			ExamEventInfo errorinfo = new ExamEventInfo();
			errorinfo.type = -1;
			mAdapter.getData().add(errorinfo);
		}
	}
	
	/**
	 * 解析其他需注意项
	 * @param list
	 */
	private void parseOtherArray(JSONArray list, String title) {
		// Same layout as parseArray, but entries are type 2 and an empty array yields a type -2
		// placeholder, so the adapter uses the other-items layout and the second empty-text
		// string.
		int arraylength = list.length();
		ExamEventInfo titleinfo = new ExamEventInfo();
		titleinfo.type = 0;
		titleinfo.title = title;
		mAdapter.getData().add(titleinfo);
		if (arraylength > 0) {
			ExamEventInfo countInfo = new ExamEventInfo();
			countInfo.penaltyDesc = "已发现"+arraylength+"项";
			countInfo.type = 3;
			mAdapter.getData().add(countInfo);
			for (int i = 0; i < arraylength; i++) {
				try {
					JSONObject item = list.getJSONObject(i);
					ExamEventInfo info = new ExamEventInfo();
					info.penaltyDesc = item.getString("penaltyDesc");
					info.type = 2;
					if (i >= 0 && i < arraylength - 1) {
						info.contenttype = 1;
					} else if (i == arraylength - 1) {
						info.contenttype = 2;
					}
					mAdapter.getData().add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			ExamEventInfo errorinfo = new ExamEventInfo();
			errorinfo.type = -2;
			mAdapter.getData().add(errorinfo);
		}
	}
	
	
	
	@Override
	public void uiSuccess(JsonResult rj) {
		super.uiSuccess(rj);
		if(rj.result==0){
			// Clearing first means a repeated response replaces the rows instead of appending to
			// them.
			mAdapter.getData().clear();
			try {
				// Sections are parsed in this fixed order and each appends to the same list, so
				// this is also their on-screen order.
				JSONArray powerList = rj.detail.getJSONArray("power");
				parseArray(powerList, "动力系统");
				JSONArray chassisList = rj.detail.getJSONArray("chassis");
				parseArray(chassisList, "底盘系统");
				JSONArray bodyList = rj.detail.getJSONArray("body");
				parseArray(bodyList, "车身系统");
				JSONArray genericNetworkList = rj.detail.getJSONArray("genericNetwork");
				parseArray(genericNetworkList, "信号系统");
				JSONArray hisTroubleCodeList = rj.detail.getJSONArray("hisTroubleCode");
				parseArray(hisTroubleCodeList, "历史故障");
				JSONArray otherList = rj.detail.getJSONArray("other");
				parseOtherArray(otherList, "其他需注意项");
				mAdapter.notifyDataSetChanged();
				mFootView.showGetOverText(getString(R.string.getalldata));
			} catch (JSONException e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
				mFootView.showGetOverText(getString(R.string.errjsondata));
			}
		} else {
			mFootView.showGetOverText(rj.resultNote);
		}
	}
	/**
	 * One row of the flat list: type picks the layout, contenttype picks the background of entry
	 * rows, title is read only for type 0 rows and penaltyDesc for the others.
	 */
	public	class ExamEventInfo{
		public String penaltyDesc;
		public int type;//0 标题，1 检测项，2 其他需注意项，3 计数，-1/-2 无内容
		public int contenttype;//1中间,2最后
		public String title;
	}
	
	private class MyAdapter extends BaseAdapter{
		private ArrayList<ExamEventInfo> data=new ArrayList<ExamEventInfo>();
		public ArrayList<ExamEventInfo> getData(){
			return data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ExamEventInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Title, count and type -1 placeholder rows cannot be clicked or highlighted; other rows
		 * fall back to the BaseAdapter default, which enables them.
		 */
		@Override
		public boolean isEnabled(int position) {
			ExamEventInfo item = getItem(position);
			if (item.type==0||item.type==-1||item.type==3) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExamEventInfo item = getItem(position);
			if(item.type==-1||item.type==-2){
				if (convertView == null || (convertView != null && convertView.getId() != 0)){
					convertView = getLayoutInflater().inflate(R.layout.vehicle_checkexamitemerror, null);
					convertView.setId(0);
				}
				// the text depends on the item, so it is set on reused views too
				TextView txt = (TextView) convertView.findViewById(R.id.checkerror);
				if (item.type==-1) {
					txt.setText(R.string.check_detail_error1);
				}else {
					txt.setText(R.string.check_detail_error2);
				}
			}else if(item.type==0){
				TextView title;
				if(convertView== null || ((convertView != null && convertView.getId() != 1))) {
					convertView = getLayoutInflater().inflate(R.layout.vehicle_checkexamtitle, null);
					convertView.setId(1);
					title = (TextView) convertView.findViewById(R.id.checkerror_title);
					convertView.setTag(title);
				} else {
					title = (TextView) convertView.getTag();
				}
				title.setText(item.title);
			}else if(item.type==1){
				ViewHolder holder;
				if(convertView== null || ((convertView != null && convertView.getId() != 2))){
					convertView = getLayoutInflater().inflate(R.layout.vehicle_checkexamitem, null);
					convertView.setId(2);
					holder=new ViewHolder();
					holder.tx_code=(TextView) convertView.findViewById(R.id.txt_troubleCode);
					holder.tx_desc=(TextView) convertView.findViewById(R.id.txt_troubleDesc);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				holder.tx_desc.setText(item.penaltyDesc);
				if (item.contenttype==1) {
					convertView.setBackgroundResource(R.drawable.cell_mid);
				}else if(item.contenttype==2){
					convertView.setBackgroundResource(R.drawable.cell_w);
				}
			}else if(item.type==2){
				TextView title;
				if(convertView== null || ((convertView != null && convertView.getId() != 3))) {
					convertView = getLayoutInflater().inflate(R.layout.vehicle_checkexamitemother, null);
					convertView.setId(3);					
					title = (TextView) convertView.findViewById(R.id.check_detail_other);
					convertView.setTag(title);
				} else {
					title = (TextView) convertView.getTag();
				}
				title.setText(item.penaltyDesc);
				if (item.contenttype==1) {
					convertView.setBackgroundResource(R.drawable.cell_mid);
				}else if(item.contenttype==2){
					convertView.setBackgroundResource(R.drawable.cell_w);
				}
			}
			else if(item.type==3){
				TextView txt_count;
				if(convertView== null || ((convertView != null && convertView.getId() != 4))) {
					convertView = getLayoutInflater().inflate(R.layout.vehicle_checkexamitemfirst, null);
					txt_count = (TextView) convertView.findViewById(R.id.check_detail_first);
					convertView.setId(4);
					convertView.setTag(txt_count);
					// The count row's background is set once at inflation, since it never varies
					// with the item.
					convertView.setBackgroundResource(R.drawable.cell_mid);
				} else {
					txt_count = (TextView) convertView.getTag();
				}
				txt_count.setText(item.penaltyDesc);
			}
			return convertView;
		}	
	}
	/**
	 * Caches the two TextViews of an entry row so recycled views skip findViewById.
	 */
	private class ViewHolder {
		public TextView  tx_code,tx_desc;
	}

}
