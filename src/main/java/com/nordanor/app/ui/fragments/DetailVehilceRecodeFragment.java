/*
 * Shows one vehicle's driving segments for a single day, with mileage and fuel totals, and lets
 * the user step a day back or forward or pick a date. Every query is posted through
 * mNetWorkThread, and its reply comes back in uiSuccess, where it is sorted by eventId. The day
 * query fills the totals and the list, and the paged query adds its rows to the list. Both track
 * queries open HistoryMapActivity with the raw JSON reply. The scroll listener and uiSuccess share
 * pageNo, pages and getNext to control paging. The views are looked up in onActivityCreated before
 * startRecode runs, because the first fetch writes to mTextMile and footView.
 */
package com.nordanor.app.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.activity.HistoryMapActivity;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.DateTimePickerDialog;
import com.nordanor.libs.view.MyFootView;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is silenced because of the two-argument constructor; the fragment's state
 * survives only through its arguments bundle.
 */
@SuppressLint("ValidFragment")
public class DetailVehilceRecodeFragment extends BaseFragment{
	private TextView mTextMile,mTextFuel,mTextAvgFuel;
	private LinearLayout mileLayout;
	private MyFootView footView;
	private Button reTry,date,preDay,nexDay;
	private ListView mRecentTrackList;
	/**
	 * Set once a day reply arrives with result 0; startRecode then skips its initial fetch.
	 */
	private boolean hasSetData = false;
	private ArrayList<TrackInfo> recentTrackList = new ArrayList<TrackInfo>();
	private TrackListAdapter recentTrackAdapter = new TrackListAdapter(recentTrackList);
	/**
	 * pageNo counts from zero and pages is the total from the server, so more pages exist while
	 * pageNo < pages-1.
	 */
	private int pageNo = 0,pages = 0,pageSize = 10;
	/**
	 * Cleared when a page is requested and set again when a reply arrives, so one burst of scroll
	 * events at the bottom sends at most one request.
	 */
	private boolean getNext = true;
	/**
	 * currentdate holds today's date as shown on the date button; objId and title are read back
	 * from the arguments in onCreate.
	 */
	String objId,title,currentdate;
	/**
	 * Built on the first tap of the date button and reused afterwards.
	 */
	private DateTimePickerDialog dtpDialog_date;
	
	/** For the framework, which makes the fragment anew after a rotation or restore; objId and title come back from the arguments. */
	public DetailVehilceRecodeFragment(){
	}

	/**
	 * Also puts objId and title in the arguments bundle, so onCreate can restore them after the
	 * framework rebuilds the fragment with the empty constructor.
	 */
	public DetailVehilceRecodeFragment(String objId,String title){
		this.objId = objId;
		this.title = title;
		setArguments(new Bundle());
		getArguments().putString("objId", objId);
		getArguments().putString("title", title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objId = getArguments().getString("objId");
		title = getArguments().getString("title");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the child views are then found through the activity in
		// onActivityCreated.
		return inflater.inflate(R.layout.detail_vehicle_record , null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer shows status text and also holds a retry button that reloads the day shown on
		// the date button.
		footView = new MyFootView(getActivity());
		footView.showGetOverText("无内容！");
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTrackSegListWithDate(date.getText().toString());
			}
		});
		mileLayout = (LinearLayout) getActivity().findViewById(R.id.mileLayout);
		// The mileage row starts disabled; it is enabled only when a day reply carries a non-empty
		// total mileage.
		mileLayout.setEnabled(false);
		mileLayout.setFocusable(false);
		mileLayout.setFocusableInTouchMode(false);
		mileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the whole day's track, from 00:00:00 to 23:59:59 of the date on the
				// button.
				getVehicleTrack(objId,date.getText().toString()+" 00:00:00",date.getText().toString()+" 23:59:59");
			}
		});
		mTextMile = (TextView) getActivity().findViewById(R.id.mile);
		mTextFuel = (TextView) getActivity().findViewById(R.id.fuel);
		mTextAvgFuel = (TextView) getActivity().findViewById(R.id.avgFuel);
		preDay = (Button) getActivity().findViewById(R.id.preMonth);
		date = (Button) getActivity().findViewById(R.id.date);
		nexDay = (Button) getActivity().findViewById(R.id.nextMonth);
		
		mRecentTrackList = (ListView) getActivity().findViewById(R.id.recentTrack);
		// The footer is added as not selectable, and there is no header, so a list position is
		// also the adapter position used in the item click.
		mRecentTrackList.addFooterView(footView,null,false);
		mRecentTrackList.setAdapter(recentTrackAdapter);
		
		mRecentTrackList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row, which is the footer, is on screen; for example, 11 rows
				// with 5 visible starting at index 6 gives 6+5=11.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					// With pages=3, requests are sent while pageNo is 0 and then 1, moving it to 1
					// and then 2; at 2 nothing more is asked.
					if(pageNo < pages-1 && getNext){
						getNext = false;
						pageNo+=1;
						getTrackSegList();
					}
				}
			}
		});
		mRecentTrackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		 	public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				// The tapped segment's own start and end times become the query window.
				getSegTrackData(objId, recentTrackAdapter.getItem(position).startTime, recentTrackAdapter.getItem(position).endTime);
			 }
		});
		
		// This text must match the yyyy-MM-dd pattern below, because the day buttons parse the
		// button text with it.
		currentdate = Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay());
		date.setText(currentdate);
		final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		// One Calendar is shared by both day buttons; each click sets it again from the button
		// text, so no earlier value carries over.
		final Calendar calendar = Calendar.getInstance();
		
		preDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Parses the shown date and steps back one day, and Calendar rolls over months
					// and years; for example, the first of a month becomes the last day of the
					// month before. No lower limit is checked.
					calendar.setTime(formater.parse(date.getText().toString()));
					calendar.add(Calendar.DATE, -1);
					String yestedayDate = formater.format(calendar.getTime());
					System.out.println(yestedayDate);
					date.setText(yestedayDate);
					getTrackSegListWithDate(yestedayDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dtpDialog_date==null){
					dtpDialog_date = new DateTimePickerDialog(getActivity(), true, new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							// The picker's choice is read when the dialog is cancelled; if it
							// equals the date already shown, nothing happens.
							if (!date.getText().toString().equals(dtpDialog_date.getSetDate())) {
								try {
									long chosenDate = formater.parse(dtpDialog_date.getSetDate()).getTime();
									long nowDate = formater.parse(Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay())).getTime();
									// A day after today is refused with a toast, and the dialog is
									// neither closed nor applied. If parsing throws, the code
									// falls through and applies the choice without this check.
									if(chosenDate>nowDate){
										Toast.makeText(getActivity(), "您选择的查询时间已超出当前日期范围！", Toast.LENGTH_SHORT).show();
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								date.setText(dtpDialog_date.getSetDate());
								dtpDialog_date.dismiss();
								getTrackSegListWithDate(date.getText().toString());
							}
						}
					});
				}
				dtpDialog_date.showOnlyPickDate();
			}
		});
		
		nexDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					calendar.setTime(formater.parse(date.getText().toString()));
					calendar.add(Calendar.DATE, 1);
					String tomorrow = formater.format(calendar.getTime());
					// Both values are midnight of their day, parsed with the same pattern, so
					// today is allowed and only later days are refused.
					long chosenDate = formater.parse(tomorrow).getTime();
					long nowDate = formater.parse(Utils.formatDate(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay())).getTime();
					if(chosenDate>nowDate){
						Toast.makeText(getActivity(), "您选择的查询时间已超出当前日期范围！", Toast.LENGTH_SHORT).show();
					}else{
						System.out.println(tomorrow);
						date.setText(tomorrow);
						getTrackSegListWithDate(tomorrow);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Fetches today's records unless a day reply has already been received.
		startRecode();
	}
	
	public void startRecode(){
		if(!hasSetData)
			getTrackSegListWithDate(currentdate);
	}
	
	/**
	 * The id and both times are encoded before they are packed; a reply with result 0 opens the
	 * map screen.
	 */
	private void getVehicleTrack(String vehicleId,String sTime,String eTime){
		mProgressHUD = ProgressHUD.show(getActivity(), false, null);
		vehicleId = Utils.encodeParam(vehicleId);
		sTime = Utils.encodeParam(sTime);
		eTime = Utils.encodeParam(eTime);
		String param = PackagePostData.vehicleTrackPressData(vehicleId,sTime,eTime);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.vehicleTrackPressData, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}
	
	/**
	 * Asks for page pageNo of the segment list without a time window; objId is passed as is, not
	 * encoded.
	 */
	private void getTrackSegList(){
		String param = PackagePostData.trackSegmentList(objId,pageSize,pageNo);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.trackSegmentList, mJsonHandler);
		mNetWorkThread.postAuth(param);
		footView.showGetingProgress();
	}
	
	private void getTrackSegListWithDate(String date){
		// Drops the underline and puts the placeholder text back on all three totals until the new
		// reply arrives.
		mTextMile.getPaint().setFlags(0);
		mTextMile.setText(R.string.unknow2);
		mTextFuel.setText(R.string.unknow2);
		mTextAvgFuel.setText(R.string.unknow2);
		getTrackSegListWithTime(objId,date+" 00:00:00",date+" 23:59:59");
	}
	
	private void getTrackSegListWithTime(String objId,String sTime,String eTime){
		// Cancels any running request before mNetWorkThread is replaced; only objId is encoded,
		// and the two times are sent as they are.
		cancelNetThread();
		objId = Utils.encodeParam(objId);
		String params = PackagePostData.trackSegmentListWithTime(objId, sTime, eTime);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.trackSegmentListWithTime, mJsonHandler);
		mNetWorkThread.postAuth(params);
		// The list is emptied at once, so rows from the previous day do not stay visible while the
		// new day loads.
		if(recentTrackList!=null){
			recentTrackList.clear();
			recentTrackAdapter.notifyDataSetChanged();
		}
		footView.showGetingProgress();
	}
	
	private void getSegTrackData(String objId,String sTime,String eTime){
		mProgressHUD = ProgressHUD.show(getActivity(), false, null);
		objId = Utils.encodeParam(objId);
		sTime = Utils.encodeParam(sTime);
		eTime = Utils.encodeParam(eTime);
		String params = PackagePostData.segTrackPressData(objId, sTime, eTime);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.segTrackPressData, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	
	@Override
	public void uiSuccess(JsonResult jr) {
		// A result of 0 means success; any other code goes to the else branch.
		if(jr.result==0){
			switch (jr.eventId) {
			case EventId.vehicleTrackPressData:
				Intent intent = new Intent( getActivity(), HistoryMapActivity.class);
				intent.putExtra("title", title);
				intent .putExtra( "objId", objId);
				intent.putExtra("json", jr.jsonroot);
				getActivity().startActivity(intent );
				break;
			case EventId.trackSegmentList:
				if(pageNo==0)
					recentTrackList.clear();
				// The page numbers are taken from the reply, replacing the value the scroll
				// listener set.
				pageNo = jr.pageNo;
				pages = jr.pages;
				getNext = true;
				if(pageNo<pages-1){
					footView.showGetOverText("上拉显示更多！");
				}else{
					footView.showGetOverText(getActivity().getString(R.string.getalldata));
				}
				try {
					JSONArray content_list = jr.detail.getJSONArray("segList");
					String totalMileAge = jr.detail.getString("totalMileAge");
					int count = content_list.length();
					for (int i = 0; i < count; i++) {
						JSONObject seg = content_list.getJSONObject(i);
						TrackInfo ti = new TrackInfo();
						ti.recUid = seg.getString("recUid");
						ti.startTime = seg.getString("startTime");
						ti.endTime = seg.getString("endTime");
						ti.startLocation = seg.getString("startLocation");
						ti.endLocation = seg.getString("endLocation");
						ti.startLat = seg.getString("startLng");
						ti.startLng = seg.getString("startLat");
						ti.endLat = seg.getString("endLng");
						ti.endLng = seg.getString("endLat");
						ti.mileAge = seg.getString("mileAge");
						ti.totalMileAge = totalMileAge;
						recentTrackList.add(ti);
						// A segment's stayTime is the gap from its end to the start of the next
						// segment, computed by Utils.timeGap(next start, previous end) once that
						// next segment is read.
						if(i>0){
							TrackInfo tl = recentTrackList.get(recentTrackList.size()-2);
							tl.stayTime = Utils.timeGap(ti.startTime, tl.endTime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				recentTrackAdapter.notifyDataSetChanged();
				break;
				
			case EventId.trackSegmentListWithTime:
				// Set before parsing, so even a reply whose JSON later fails to parse stops
				// startRecode from fetching again.
				hasSetData = true;
				if(pageNo==0)
					recentTrackList.clear();
				pageNo = jr.pageNo;
				pages = jr.pages;
				getNext = true;
				if(pageNo<pages-1){
					footView.showGetOverText("上拉显示更多！");
				}else{
					footView.showGetOverText(getActivity().getString(R.string.getalldata));
				}
				try {
					JSONArray content_list = jr.detail.getJSONArray("segList");
					String totalMileAge = jr.detail.getString("totalMileAge");
					String totalOil = jr.detail.getString("totalFuelAge");
					String averageFuel = jr.detail.getString("averageFuel");
					// A non-empty total mileage underlines the text and makes the row clickable to
					// open the whole-day track; an empty one turns both off.
					if(totalMileAge!=null&&!(totalMileAge.equals(""))){
						mTextMile.setText(totalMileAge);
						mTextMile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						mTextMile.getPaint().setAntiAlias(true);
						mileLayout.setEnabled(true);
						mileLayout.setFocusable(true);
						mileLayout.setFocusableInTouchMode(true);
					}else{
						mTextMile.getPaint().setFlags(0);
						mileLayout.setEnabled(false);
						mileLayout.setFocusable(false);
						mileLayout.setFocusableInTouchMode(false);
					}
					if(totalOil!=null&&!(totalOil.equals("")))
						mTextFuel.setText(totalOil);
					if(averageFuel != null && !(averageFuel.equals("")))
						mTextAvgFuel.setText(averageFuel);
					int count = content_list.length();
					// Cleared again, so the list holds only this reply's segments, whatever pageNo
					// was.
					recentTrackList.clear();
					for (int i = 0; i < count; i++) {
						JSONObject seg = content_list.getJSONObject(i);
						TrackInfo ti = new TrackInfo();
						ti.recUid = seg.getString("recUid");
						ti.startTime = seg.getString("startTime");
						ti.endTime = seg.getString("endTime");
						ti.startLocation = seg.getString("startLocation");
						ti.endLocation = seg.getString("endLocation");
						ti.startLat = seg.getString("startLng");
						ti.startLng = seg.getString("startLat");
						ti.endLat = seg.getString("endLng");
						ti.endLng = seg.getString("endLat");
						ti.mileAge = seg.getString("mileAge");
						ti.totalMileAge = totalMileAge;
						recentTrackList.add(ti);
						if(i>0){
							TrackInfo tl = recentTrackList.get(i-1);
							tl.stayTime = Utils.timeGap(ti.startTime, tl.endTime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				recentTrackAdapter.notifyDataSetChanged();
				break;
				
			case EventId.segTrackPressData:
				Intent intent1 = new Intent( getActivity(), HistoryMapActivity.class);
				intent1.putExtra("title", title);
				intent1 .putExtra( "objId", objId);
				intent1.putExtra("json", jr.jsonroot);
				getActivity().startActivity(intent1 );
				break;
				
			default:
				break;
			}
		}else{
			switch (jr.eventId) {
			case EventId.trackSegmentList:
			case EventId.trackSegmentListWithTime:
				// Undoes the page step made by the scroll listener, so the same page number can be
				// asked for again.
				if(pageNo>0)
					pageNo-=1;
				// Result 11 shows a fixed message that the day has no driving records; any other
				// failure shows the server's resultNote.
				if(jr.result==11)
					footView.showGetOverText("当日没有行车记录！");
				else{
					footView.showGetOverText(jr.resultNote);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void uiFinish(int eventId) {
		// Closes the progress HUD, which only the two track requests show, when any request
		// finishes.
		if(mProgressHUD!=null&&mProgressHUD.isShowing())
			mProgressHUD.dismiss();
		super.uiFinish(eventId);
	}
	
	/**
	 * Holds the fragment's own recentTrackList rather than a copy, so changes to that list appear
	 * after notifyDataSetChanged.
	 */
	class TrackListAdapter extends BaseAdapter{
		private ArrayList<TrackInfo> data;
		public TrackListAdapter(ArrayList<TrackInfo> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public TrackInfo getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.track_list_item, null);
				holder = new ViewHolder();
				holder.start = (TextView) convertView.findViewById(R.id.start);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.end = (TextView) convertView.findViewById(R.id.end);
				holder.location = (TextView) convertView.findViewById(R.id.location);
				holder.mile = (TextView) convertView.findViewById(R.id.mile);
				holder.stayTime = (TextView) convertView.findViewById(R.id.stayTime);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			TrackInfo ti = data.get(position);
			// Utils.handleAddress returns the start and end place labels at index 0 and index 1.
			String [] locs = Utils.handleAddress(ti.startLocation, ti.endLocation);
			holder.start.setText(getTime(ti.startTime)+" 从：");
			holder.time.setText(locs[0]);
			holder.end.setText(getTime(ti.endTime)+" 到：");
			holder.location.setText(locs[1]);
			holder.mile.setText(ti.mileAge+" Km");
			// Stay text appears only once a later segment has filled stayTime, so the last row of
			// a day shows none.
			holder.stayTime.setText(Utils.isStringEmpty(ti.stayTime)?"":("停留 "+ti.stayTime));
			return convertView;
		}
		
		/**
		 * Turns "yyyy-MM-dd HH:mm:ss" into "HH:mm"; for example, a time of 08:05:30 gives "08:05".
		 * If the text does not parse, it returns null.
		 */
		private String getTime(String date){
			String s = null;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = format.parse(date);
				SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
				s = format2.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return s;
		}
	}
	
	private class ViewHolder{
		TextView start,end,time,location,mile,stayTime;
	}
	
	/**
	 * One driving segment, with every field kept as the server's string; stayTime starts empty so
	 * no stay text shows until the next segment is read.
	 */
	class TrackInfo{
		String recUid;
		String startTime;
		String endTime;
		String startLocation;
		String endLocation;
		String startLat;
		String startLng;
		String endLat;
		String endLng;
		String mileAge;
		String totalMileAge;
		String stayTime = "";
	}
	
}
