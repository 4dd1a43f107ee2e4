/*
 * Shows live speed and engine-speed dials plus fuel, mileage, coolant-temperature and voltage
 * readings for the vehicle in objId. onActivityCreated builds both DashView dials into the
 * activity's layout and sizes them for the screen width. It then starts an ActiveThread that polls
 * the vehicle's dynamic info every 4.5 seconds. The thread sets the dials directly and passes the
 * four text readings to uiHandler in a map; onPause stops the polling.
 */
package com.nordanor.app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.HttpWork;
import com.nordanor.libs.view.DashView;
import com.zhengtong.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 详情车的一些动态信息，速度、转速等
 */
public class DetailActiveinfoFragment extends BaseFragment{
	DashView dvSpeed, dvRotateSpeed;
	TextView licheng, youhao, shuiwen, dianya;
	ActiveThread activeThread;
	private boolean hasSetData = false;
	Handler uiHandler;
	String[] infos = new String[]{
			"油 耗:  ","里 程:  ", "水 温:  ", "电 压:  "
	};
	String unknow = "--";
	
	String objId;
	/** For the framework, which makes the fragment anew after a rotation or restore; objId comes back from the arguments. */
	public DetailActiveinfoFragment(){
	}

	public DetailActiveinfoFragment(String id){
		objId =id;
		setArguments(new Bundle());
		getArguments().putString("objId", id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads objId from the arguments, so instances rebuilt by the framework get it back; the
		// fragment must always be given an arguments bundle.
		objId = getArguments().getString("objId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.detail_activeinfo, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int rw = 7;
		int screenwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Views are looked up through the activity, so this fragment's layout must already be
		// attached to it.
		LinearLayout mkh = (LinearLayout) getActivity().findViewById(R.id.mkh);
		dvSpeed = new DashView(getActivity(), -120);
		ImageView arrow = new ImageView(getActivity());
		arrow.setImageResource(R.drawable.zz);
		int aw = 9	, ah = 90,rh = 51;
		// Needle and dial sizes are set only for these exact pixel widths; any other width keeps
		// the 320 values. At 480, for example, the speed needle is 13×135 in a 270×270 dial and
		// the engine-speed needle is 11×76 in a 152×152 dial.
		if(screenwidth == 320){
			aw = 9	; ah = 90;
			rw = 7 ;rh = 51;
		}else if(screenwidth == 480){
			aw = 13	; ah = 135;
			rw = 11 ;rh = 76;
		}else if(screenwidth == 600){
			aw = 13	; ah = 135;
			rw = 11 ;rh = 75;
		}else if(screenwidth == 640){
			aw = 18	; ah = 180;
			rw = 14 ;rh = 102;
		}else if(screenwidth == 540){
			aw = 15	; ah = 135;
			rw = 11 ;rh = 76;
		}else if(screenwidth == 720){
			aw = 21	; ah = 180;
			rw = 16 ;rh = 102;
		}
		
		dvSpeed.addView(arrow, aw, ah);
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ah*2, ah*2);
		mkh.addView(dvSpeed, lp);
		LinearLayout rs= (LinearLayout) getActivity().findViewById(R.id.rs);
		dvRotateSpeed = new DashView(getActivity(), -120);
		ImageView arrow1 = new ImageView(getActivity());
		arrow1.setImageResource(R.drawable.zzs);

		dvRotateSpeed.addView(arrow1, rw, rh);
		LinearLayout.LayoutParams lp1 =new LinearLayout.LayoutParams(rh*2,rh*2);
		rs.addView(dvRotateSpeed, lp1);
		
		
		licheng = (TextView) getActivity().findViewById(R.id.licheng);
		youhao = (TextView) getActivity().findViewById(R.id.youhao);
		shuiwen = (TextView) getActivity().findViewById(R.id.shuiwen);
		dianya = (TextView) getActivity().findViewById(R.id.dianya);
		// Created on the main thread, so handleMessage runs there and may update the text views;
		// message 0 carries the map built by ActiveThread.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					Map<String, String> values = (HashMap<String, String>) msg.obj;
					youhao.setText(infos[0]+values.get("fuleConsumption"));
					licheng.setText(infos[1]+values.get("distanceTotal"));
					shuiwen.setText(infos[2]+values.get("shuiwen"));
					dianya.setText(infos[3]+values.get("dianya"));
				}
			}
		};
		// hasSetData makes this start happen only once per fragment instance.
		if(!hasSetData){
			startThread();
			hasSetData = true;
		}
	}
	
	/**
	 * Starts a thread only when none is held; killThread clears the reference so a later call can
	 * start a fresh one.
	 */
	public void startThread(){
		if(activeThread == null){
			activeThread = new ActiveThread();
			activeThread.start();
		}
	}
	public void killThread(){
		if(activeThread != null){
			Log.d(TAG, "kill activeThread");
			// Only clears the flag: the thread stops after it finishes its current request and
			// sleep, up to about 4.5 seconds later.
			activeThread.kill();
			activeThread = null;
		}
	}
	@Override
	public void onPause() {
		killThread();
		super.onPause();
	}
	
	class ActiveThread extends Thread{
		public boolean active = true;
		public void kill(){
			active = false;
		}
		@Override
		public void run() {
			
			while (active) {
				String param =PackagePostData.vehicleDynamicInfo(objId);
				Log.d(TAG, param);
				String[] remoteResult = HttpWork.postResponse("https://gateway.example:33080/ztgwapi/ztgwapi", param);
				// Any status other than 0 skips this round; the loop just sleeps and tries again.
				if (remoteResult[0].equals("0")) {
					try {
						JSONObject jroot = new JSONObject(remoteResult[1]);
						JSONObject detail = jroot.getJSONObject("detail");
						System.out.println(jroot.toString());
						int speed = 0 ;
						double rotateSpeed=0.00;
						if(detail.has("speed")){
							// The speed is truncated to an int.
							speed = (int)detail.getDouble("speed");
						}
						if(detail.has("rotateSpeed")){
							rotateSpeed = detail.getDouble("rotateSpeed");
						}
						dvSpeed.setSpeed(speed);
						// Engine speed is multiplied by 30 before drawing, so 2.5 sets the dial to
						// 75.
						dvRotateSpeed.setSpeed((int) (rotateSpeed * 30));
						// Any reading missing from detail is shown as --.
						String distanceTotal=unknow,fuleConsumption=unknow,shuiwen,dianya;
						if(detail.has("distanceTotal")){
							distanceTotal = detail.getString("distanceTotal");
						}
						if(detail.has("fuleConsumption")){
							fuleConsumption = detail.getString("fuleConsumption");
						}
						if(detail.has("coolLiquidTemp")){
							shuiwen = detail.getString("coolLiquidTemp");
						}else{
							shuiwen=unknow;
						}
						if(detail.has("storageBatteryVoltage")){
							dianya = detail.getString("storageBatteryVoltage");
						}else{
							dianya=unknow;
						}
						dvSpeed.mile = "";
						Map<String, String> values = new HashMap<String, String>();
						values.put("distanceTotal", distanceTotal);
						values.put("fuleConsumption", fuleConsumption);
						values.put("shuiwen", shuiwen);
						values.put("dianya", dianya);
						uiHandler.sendMessage(uiHandler.obtainMessage(0, values)) ;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(4500);
				} catch (Exception e) {
				}
			}
		}
	}
}
