/*
 * Shows vehicle marks on a map, opens a popup of actions when a vehicle mark is tapped, and
 * live-tracks one chosen vehicle. The popup's track button sets monitorObj and calls runE on the
 * background MonitorThread. The thread then polls the tracking service about every ten seconds for
 * that vehicle and posts each TrackData to mapHandler. On the UI thread, mapHandler moves the mark
 * and grows pointPathList into a drawn path. monitorObj, monitorStop, lastPoint and pointPathList
 * are shared by the popup handlers, the thread and the handler, and setMonitorStop, a back press
 * and onDestroy each end polling.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.nordanor.app.MyApplication;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.map.Mark;
import com.nordanor.libs.map.MarkLayer;
import com.nordanor.libs.map.MyMapView;
import com.nordanor.libs.map.PathPoint;
import com.nordanor.libs.net.HttpWork;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCarMapActivity extends BaseMapActivity{
	/**
	 * Plate number of the vehicle most recently chosen for tracking; it is shown in the
	 * confirmation text when switching to another vehicle.
	 */
	String beforeMonitor;
	/**
	 * Last position received; a point equal to it does not extend the path, and null makes the
	 * next point always count as new.
	 */
	GeoPoint lastPoint;
	public MarkLayer markLayer;
	public LinearLayout poupController;
	MonitorThread monitorThread;
	/**
	 * Id of the tracked vehicle; null means nothing is tracked, and the thread polls only while it
	 * is non-null.
	 */
	String monitorObj=null;
	/**
	 * Starts true so the thread idles until runE clears it.
	 */
	boolean monitorStop = true;
	ArrayList<PathPoint> pointPathList = new ArrayList<PathPoint>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once and reused for every mark; it is removed from the map and re-added each
		// time a mark is tapped.
		poupController = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.poup_vehicle,null);
		// If the layout has no mymapview, markLayer stays null and no tap or touch listeners are
		// set.
		mMapView = (MyMapView)findViewById(R.id.mymapview);
		if (mMapView != null) {
			markLayer = new MarkLayer(this);
			mMapView.getOverlays().add(markLayer);
			// Any touch on the map dismisses the popup.
			mMapView.setOnTouchDownListener(new MyMapView.OnTouchDownListener() {
				@Override
				public void onClick(View v, long time) {
					mMapView.removeView(poupController);
				}
			});
			markLayer.setOnTapListener(markTapListener);
	    }
		initMaptoolbar();
		// Started at once, but it does not poll while monitorStop is true.
		monitorThread = new MonitorThread();
		monitorThread.start();
	}
	
	@Override
	public void onBackPressed() {
		// Clearing monitorObj stops polling before the screen closes.
		monitorObj = null;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// kill only ends the loop, so the thread exits after its current request or one-second
		// sleep.
		monitorThread.kill();
		super.onDestroy();
	}
	
	private void  initMaptoolbar (){
		View maptoolbar = findViewById(R.id.maptoolbar);
		if(maptoolbar != null)
		{
			Button btnZoomout = (Button) maptoolbar.findViewById(R.id.btn_zoomout);
			btnZoomout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapController.zoomOut();
				}
			});
			
			Button btnZoomin = (Button) maptoolbar.findViewById(R.id.btn_zoomin);
			btnZoomin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapController.zoomIn();
				}
			});
			
			Button btnPosition = (Button)maptoolbar.findViewById(R.id.btn_position);
			btnPosition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updataMyPosition();
				}
			});
		}	
	}
	public void updataMyPosition() {
		// Does nothing when there is no location overlay or no fix yet.
		if (mLocationOverlay != null) {
			GeoPoint point = mLocationOverlay.getMyLocation();
			if (point != null) {
				mapController.animateTo(point);
			}
		}
	}
	private MarkLayer.onTapListener markTapListener = new MarkLayer.onTapListener() {
		@Override
		public void spriteTap(Mark mark) {
			// type 2: vehicle icon
			if (mark.getType() == 2) {
					mMapView.removeView(poupController);
					initPoupController(mark);
					mapController.animateTo(mark.getPosition());
			}
		}
	};
	/**
	 * Anchors the shared popup at the mark and shows buttons by ownership. Each button's
	 * background follows its position among the visible ones: the first gets btn_gb_l, inner ones
	 * btn_gb_m and the last btn_gb_r.
	 */
	public void initPoupController(final Mark mark){
		final String objId = mark.getId();
		mMapView.removeView(poupController);
		// anchored at bottom center of the point
		MapView.LayoutParams mapLayoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,mark.getPosition(),MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(poupController, mapLayoutParams);
		TextView tv_title = (TextView)poupController.findViewById(R.id.tv_title);
		tv_title.setText(mark.getTitle());

		Button btn_dashboard = (Button) poupController.findViewById(R.id.Button01);  
		Button btn_monitor = (Button) poupController.findViewById(R.id.Button02);  
		Button btn_hisTrack = (Button) poupController.findViewById(R.id.Button03);  
		Button btnVehiclefile = (Button) poupController.findViewById(R.id.Button04); 
		Button btnPublicmsg = (Button) poupController.findViewById(R.id.Button05);
		// isOwner 0 shows only the public-info button; 1 shows history and file, plus a dashboard
		// when hasExtStatus is 1; any other value shows only monitor and history.
		if (mark.getIsOwner() == 0) {  //公开车
			btn_dashboard.setVisibility(View.GONE);
			btn_monitor.setVisibility(View.GONE);
			btn_hisTrack.setVisibility(View.GONE);
			btnVehiclefile.setVisibility(View.GONE);
			btnPublicmsg.setVisibility(View.VISIBLE);
			btnPublicmsg.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_w));
		}else if(mark.getIsOwner() == 1){  //自有车
			if (mark.getHasExtStatus() == 1) { //扩展状态
				btn_dashboard.setVisibility(View.VISIBLE);
				btn_dashboard.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_l));
				btn_monitor.setVisibility(View.VISIBLE);
				btn_monitor.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_m));
			}else{
				btn_dashboard.setVisibility(View.GONE);
				btn_monitor.setVisibility(View.VISIBLE);
				btn_monitor.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_l));

			}
			btn_hisTrack.setVisibility(View.VISIBLE);
			btn_hisTrack.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_m));
			btnVehiclefile.setVisibility(View.VISIBLE);
			btnVehiclefile.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_r));
			btnPublicmsg.setVisibility(View.GONE);
		}else{
			btn_dashboard.setVisibility(View.GONE);
			btn_monitor.setVisibility(View.VISIBLE);
			btn_monitor.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_l));
			btn_hisTrack.setVisibility(View.VISIBLE);
			btn_hisTrack.setBackgroundDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.btn_gb_r));
			btnVehiclefile.setVisibility(View.GONE);
			btnPublicmsg.setVisibility(View.GONE);
			
		}
		btn_dashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMyVehicleDetail(mark,ActivityHelper.CARACTIVE);
			}
		});
		
		// Online status -1 or 0 greys out the monitor button and disables it.
		int onlineStatus = mark.getOnlineStatus();
		if(onlineStatus == -1 || onlineStatus == 0){
			btn_monitor.setTextColor(Color.parseColor("#5F5861"));
			btn_monitor.setEnabled(false);
		}else{
			btn_monitor.setEnabled(true);
			btn_monitor.setTextColor(Color.WHITE);
		}
		
		// If this mark is already tracked, the button cancels tracking instead.
		if(monitorObj!=null && monitorObj.equals(objId)){
			btn_monitor.setText(getString(R.string.cancel));
			btn_monitor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMonitorStop();
					mMapView.removeView(poupController);
				}
			});
		}else{
			btn_monitor.setText(getString(R.string.track));
			btn_monitor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When another vehicle is tracked, the switch happens only on the dialog's OK.
					// monitorObj is still non-null at this point, so the block below is skipped
					// for this click.
					if(monitorObj!=null){
						final IAlertDialog showDialog = new IAlertDialog(BaseCarMapActivity.this);
						showDialog.setContent("确定要取消跟踪"+beforeMonitor+"来跟踪"+mark.getLpno()+"吗");
						showDialog.setCancelable(true);
						showDialog.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Resets the path so the new vehicle's track is not joined to the
								// old one.
								pointPathList.clear();	
								lastPoint = null;
								markLayer.clearPath();
								// Gives the previous vehicle back its name (or plate) plus online
								// text and clears its time.
								Mark monitored = markLayer.getPoi(monitorObj);
								if(monitored!=null){
									monitored.setTime("");
									monitored.setTitle((Utils.isStringEmpty(monitored.getidName()) ? monitored.getLpno():monitored.getidName())+ Utils.getOnlineState(monitored.getOnlineState()));
								}
								monitorObj = objId;
								monitorThread.runE();
								beforeMonitor = mark.getLpno();
								try{
									// For example, a speed of "45" gives the title "<plate>
									// 45.0km/h"; a non-numeric speed gives the unknown-speed text.
									double speed = Double.parseDouble(mark.getSpeed());
									mark.setTitle(mark.getLpno()+" "+speed+"km/h");
								}catch(NumberFormatException e){
									mark.setTitle(mark.getLpno()+" "+"速度未知");
									e.printStackTrace();
								}
								showDialog.dismiss();
							}
						});
						showDialog.show();
					}
					// Nothing is tracked yet, so tracking starts at once without a dialog.
					if(monitorObj == null){
						pointPathList.clear();	
						lastPoint = null;
						markLayer.clearPath();
						monitorObj = objId;
						beforeMonitor = mark.getLpno();
						monitorThread.runE();
						try{
							double speed = Double.parseDouble(mark.getSpeed());
							mark.setTitle(mark.getLpno()+" "+speed+"km/h");
						}catch(NumberFormatException e){
							mark.setTitle(mark.getLpno()+" "+"速度未知");
							e.printStackTrace();
						}
					}
					// The popup closes on every click, even while the confirmation dialog is still
					// open.
					mMapView.removeView(poupController);
				}
			});
		}
		btn_hisTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMyVehicleDetail(mark,ActivityHelper.CARRECODE);
			}
		});
		btnVehiclefile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMyVehicleDetail(mark,ActivityHelper.CARPROPERTY);
			}
		});
		
		btnPublicmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			final IAlertDialog dialog = new IAlertDialog(BaseCarMapActivity.this);
			dialog.setTitle("公开信息");
			dialog.setOkButtonText(MyApplication.appContext.getResources().getString(R.string.confirm));
			// An empty service description is shown as a placeholder; the null cancel text leaves
			// only the OK button.
			dialog.setContent(TextUtils.isEmpty(mark.getServiceTypeDesc()) ? "无" : mark.getServiceTypeDesc());
			dialog.setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			dialog.setCancleButtonText(null);
			dialog.show();			}
		});
	}
	
	/**
	 * Opens the detail screen with the vehicle id, hasExtStatus, a title (idName, or the plate
	 * when that is empty) and a tab index derived from tag.
	 */
	public void startMyVehicleDetail(Mark mark,String tag) {
		Intent intent = new Intent(this,MyVehicleDetailActivity.class);
		intent.putExtra("objId", mark.getId());
		intent.putExtra("hasExtStatus", mark.getHasExtStatus());
		String  title ;
		if(TextUtils.isEmpty(mark.getidName())){
			title = mark.getLpno();
		}else{
			title = mark.getidName();
		}
		intent.putExtra("title",title);
		// The tab order depends on hasExtStatus. Without it, history is 0 and file is 1; with it,
		// dashboard is 0, history is 1 and file is 2. For example, CARPROPERTY gives 1 or 2, and
		// an unmatched tag stays 0.
		int index = 0;
		if (mark.getHasExtStatus() == 0) {
			if (tag.equals(ActivityHelper.CARRECODE)) {
				index = 0;
			}else if(tag.equals(ActivityHelper.CARPROPERTY)){
				index =1;
			}
		}else{
			if (tag.equals(ActivityHelper.CARACTIVE)) {
				index = 0;
			}else if(tag.equals(ActivityHelper.CARRECODE)){
				index =1;
			}else if(tag.equals(ActivityHelper.CARPROPERTY)){
				index = 2;
			}
		}
		intent.putExtra("tag",index);
		startActivityForResult(intent,ActivityHelper.ACTIVITY_CARDETAIL);
	}
	
	/**
	 * One poll result, carried from MonitorThread to mapHandler.
	 */
	class TrackData{
		GeoPoint gPoint;
		String time;
		String speed;
		int direction;
		int onlineState;
		public TrackData(GeoPoint gPoint,String time,String speed,int direction,int onlineState){
			this.gPoint = gPoint;
			this.time = time;
			this.speed = speed;
			this.direction = direction;
			this.onlineState = onlineState;
		}
	}
	
    /**
     * Created during activity construction with no Looper argument, so it runs on the main thread
     * and all mark and path changes happen there.
     */
    Handler mapHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Messages that arrive after tracking stops are dropped, and the String notes also
				// sent with what 0 fail the TrackData check, so they have no effect.
				if(monitorObj!=null && msg.obj!=null){
					if(msg.obj instanceof TrackData){
						TrackData track = (TrackData)msg.obj;
						Mark monitored = markLayer.getPoi(monitorObj);
						if(monitored!=null){
							monitored.setOnlineState(track.onlineState);
							monitored.moveTo(track.gPoint);
							monitored.setTime(track.time);
							monitored.setDiretion(track.direction);
							monitored.setTitle(monitored.getLpno()+" "+track.speed);
							// Only a changed E6 position extends the path and recentres the map; a
							// repeated position still updates the mark's state and title.
							if(lastPoint == null || track.gPoint.getLatitudeE6() != lastPoint.getLatitudeE6() || track.gPoint.getLongitudeE6() != lastPoint.getLongitudeE6() ){
								PathPoint pp = new PathPoint(track.gPoint.getLatitudeE6(), track.gPoint.getLongitudeE6(), 0, 1, track.time);
								pointPathList.add(pp);
								// The first point only recentres the map. The second redraws both
								// points as the first segment, and each later point is appended.
								if(pointPathList.size()>1&&pointPathList.size()<3){
									showPointLine();
								}else if(pointPathList.size()>2){
									markLayer.addPath(pp, true);
								}
								mapController.setCenter(track.gPoint);
							}
							// Updated even when the position is unchanged.
							lastPoint = track.gPoint;
						}
					}
				}
				break;
			}
		}
    };
    
    /**
     * Always clears the path, but sets monitorStop and restores the title only when something was
     * being tracked.
     */
    public void setMonitorStop(){
    	pointPathList.clear();	
    	lastPoint = null;
    	markLayer.clearPath();
    	if(monitorObj!=null){
    		monitorStop = true;
			Mark monitored = markLayer.getPoi(monitorObj);
			if(monitored!=null){
				monitored.setTime("");
				monitored.setTitle((Utils.isStringEmpty(monitored.getidName()) ? monitored.getLpno():monitored.getidName())+ Utils.getOnlineState(monitored.getOnlineState()));
			}
    		monitorObj = null;
    	}
    }
    /**
     * Rebuilds the whole path layer from pointPathList, then calls setShowPath(0).
     */
    private void showPointLine(){
    	markLayer.clearPath();
		for (int i = 0; i < pointPathList.size(); i++) {
			PathPoint tp = pointPathList.get(i);
			markLayer.addPath(tp, true);
		}
		markLayer.setShowPath(0);
    }
    /**
     * Loops once a second; count cycles from 0 to 999, and a request goes out on every tenth tick.
     */
    class MonitorThread extends Thread{
    	int count=0;
    	boolean alive=true;
    	public void kill(){
    		alive = false;
    		monitorObj = null;
    	}
    	public void runE(){
    		// Setting -1 makes the next tick increment to 0, so polling starts within a second
    		// instead of waiting up to ten ticks.
    		count=-1;
    		monitorStop = false;
    	}
    	@Override
    	public void run(){
    		while(alive){
    			count++;
    			// 1000 is a multiple of 10, so the wrap keeps the ten-tick spacing.
    			if(count==1000) count=0;
        		if(!monitorStop && monitorObj!=null && count%10==0){
        			String param = PackagePostData.serviceObjsRealTrack(monitorObj);
        			Log.d(TAG, param);
					String[] remoteResult = HttpWork.postResponse("https://gateway.example:33080/gwapi/gwapi", param);
					try {
						// Element 0 is the transport status, where "0" means a body is in element
						// 1; any other value becomes an error note through parseError.
						if(remoteResult[0].equals("0")){
							JSONObject jroot = new JSONObject(remoteResult[1]);
							String result = jroot.getString("result");
							Log.d(TAG, jroot.toString());
							if(result.equals("0")){
								// Only the first entry of objList is used; an empty list throws
								// JSONException, which is caught below and skips this tick.
								JSONObject data = jroot.getJSONObject("detail").getJSONArray("objList").getJSONObject(0);
								// Degrees are scaled to the E6 integers GeoPoint uses and
								// truncated, so 39.915 becomes 39915000.
								Double lati = data.getDouble("latitude") * 1e6;
								Double lngi = data.getDouble("longitude") * 1e6;
								GeoPoint gp = new GeoPoint(lati.intValue(), lngi.intValue());
								String time = data.getString("posTime");
								String speed = "";
								// A posSpeed that is present but empty gives "km/h", which is
								// replaced with the unknown-speed text; a missing posSpeed leaves
								// an empty string.
								if(data.has("posSpeed")){
								    speed = data.getString("posSpeed")+"km/h";
								}
								if(speed.equals("km/h") || speed.equals("km/h")){
									speed = "速度未知";
									}
								int direction = 0;
								// An empty posDirection counts as heading 0.
								if(!data.getString("posDirection").equals("")){
									direction = data.getInt("posDirection");
								}
								int onlineState = data.getInt("onlineStatus");
								TrackData track = new TrackData(gp,time,speed,direction,onlineState);
								Message msg = new Message();
								msg.what = 0;
								msg.obj = track;
								mapHandler.sendMessage(msg);
							}else{
								String resultNote = jroot.getString("resultNote");
								Message msg = new Message();
								msg.what = 0;
								msg.obj = resultNote;
								mapHandler.sendMessage(msg);
							}
						}else{
							String resultNote =NetWorkThread.parseError(remoteResult[0]);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = resultNote;
							mapHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			
        		}
               // Sleeps on every pass, polling or not, and ignores any exception from the sleep.
               try {
          			Thread.sleep(1000);
          		} catch (Exception e) {
          		}
    		}
    	}
    }
}
