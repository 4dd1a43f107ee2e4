/*
 * Shows the user's first granted vehicle and lets them bind or unbind it, make it public with an
 * optional carpool phone and public text, hide its movements, and change the user's store. On
 * create, getVehicleOne requests the granted vehicle list; uiSuccess parses the first entry into
 * the vehicle field, and reLoadData pushes that state into the views. Each change sends one
 * authenticated request through mNetWorkThread and first parks the requested values in fields,
 * which are copied into vehicle only when uiSuccess sees result 0 for that event. Every uiSuccess
 * call, and uiError for change events, ends in reLoadData, so toggles snap back to the stored
 * state.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.dialog.StoreListDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleManage extends BaseActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private TextView mUnBindDelete;
	private TextView mIdName;
	private View chang4sView;
	private TextView mChange4S;
	private TextView mPublicInfo;
	private LinearLayout mPublic;
	private ToggleButton mBtnPublic;
	private ToggleButton mBtnHide;
	/**
	 * Starts as an empty Vehicle (booleans false, strings null) so reLoadData and the toggle
	 * listeners have an object to read before the first response arrives.
	 */
	private Vehicle vehicle = new Vehicle();
	/**
	 * These fields hold the values of the request in flight; uiSuccess copies them into vehicle
	 * only on success, so a failed change leaves vehicle untouched.
	 */
	private boolean isHide;
	private boolean ispublic;
	private boolean canCarPool;
	private String  publicInfo;
	private String  vehiclePhone;
	/**
	 * Store chosen in the dialog, kept until updateUserOwnStore succeeds and then written to
	 * MyApplication.
	 */
	private String selectStoreId;
	private String selectStoreName;
	private StoreListDialog storeListDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_management);

		setNavTitle("车辆管理");
		showNavLeftButton();
		mUnBindDelete = (TextView) findViewById(R.id.tv_2);
		chang4sView = findViewById(R.id.chang4s_view);
		chang4sView.setOnClickListener(this);
		mChange4S = (TextView) findViewById(R.id.tv_1);
		mUnBindDelete.setOnClickListener(this);
		mPublic = (LinearLayout) findViewById(R.id.ll_public);
		mPublic.setOnClickListener(this);
		mPublicInfo = (TextView) findViewById(R.id.tv_publicInfo);
		mBtnPublic = (ToggleButton) findViewById(R.id.tb_public);
		mBtnPublic.setOnCheckedChangeListener(this);
		mBtnHide = (ToggleButton) findViewById(R.id.tb_hide);
		mBtnHide.setOnCheckedChangeListener(this);
		initDialog();
		getVehicleOne();
		
		// Initial label comes from the global bind flag ("0" shows the bind text); once the
		// vehicle loads, reLoadData sets it from vehicle.hasBind instead.
		if (MyApplication.getIsBindDevice().equals("0")) {
			mUnBindDelete.setText(R.string.vehiclebind);
		} else {
			mUnBindDelete.setText(R.string.vehicleunbind);
		}
		
	}

	/**
	 * Rewrites the views from vehicle alone. Calling setChecked here fires onCheckedChanged, but
	 * that listener only acts when the new state differs from the vehicle flag, so re-syncing
	 * sends no request: with isPublic true, setChecked(true) matches neither branch.
	 */
	public void reLoadData() {
		mChange4S.setText(MyApplication.getStoreName());
		if (vehicle != null) {
			mIdName = (TextView) findViewById(R.id.tv_idName);
			mIdName.setText(vehicle.idName);
			// Falls back to lpno when idName is empty, the same choice the unbind prompt makes.
			if (Utils.isStringEmpty(vehicle.idName)) {
				mIdName.setText(vehicle.lpno);
			}
		}
		if (vehicle.hasBind) {
			mUnBindDelete.setText(R.string.vehicleunbind);
		}else {
			mUnBindDelete.setText(R.string.vehiclebind);
		}
		
		if (vehicle.isPublic) {
			// A public vehicle with null or empty info shows a placeholder text rather than a
			// blank line.
			if(vehicle.publicInfo!=null&&!vehicle.publicInfo.equals("")){
				mPublicInfo.setText(vehicle.publicInfo);
			}else{
				mPublicInfo.setText("未填写公开信息");
			}
			mBtnPublic.setChecked(true);
		} else{
			mBtnPublic.setChecked(false);
			mPublicInfo.setText("");
		}
		if (vehicle.isHide) {
			mBtnHide.setChecked(true);
		}else{
			mBtnHide.setChecked(false);
		}
		// An unbound vehicle cannot have its public row or either toggle used, so public and hide
		// changes need a bound vehicle.
		if (vehicle.hasBind) {
			mPublic.setClickable(true);
			mBtnHide.setClickable(true);
			mBtnPublic.setClickable(true);
		} else {
			mBtnHide.setClickable(false);
			mBtnPublic.setClickable(false);
			mPublic.setClickable(false);
		}

	}

	private void initDialog() {
		storeListDialog = new StoreListDialog(this, "");
		storeListDialog.setItemClickListener(new StoreListDialog.onItemOnclickListener() {

			@Override
			public void onItemClick(StoreListDialog.StoreListInfo storeListInfo) {
				// Picking the store already set does nothing; otherwise the choice is remembered
				// and sent, and applied only on success.
				if (!TextUtils.equals(storeListInfo.storeId, MyApplication.getStoreId())) {
					selectStoreId = storeListInfo.storeId;
					selectStoreName = storeListInfo.storeName;
					mProgressHUD = ProgressHUD.show(VehicleManage.this, false,
							null);
					String params = PackagePostData.updateUserOwnStore(
							MyApplication.getUSER_ID(), storeListInfo.storeId);
					mNetWorkThread = new NetWorkThread(EventId.updateUserOwnStore, mJsonHandler);
					mNetWorkThread.postAuth(params);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One button serves both ways: with a bound vehicle it asks to unbind, otherwise it opens
		// the bind page of RegisterActivity with request code 100.
		if (v == mUnBindDelete) {
			if (vehicle != null && vehicle.hasBind) {
				unBindVehicle();
			} else {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("pagerItem", RegisterActivity.BINDINGVEHICLE_PAGERITEM);
				startActivityForResult(intent, 100);
			}
		} else if (v == chang4sView) {
			storeListDialog.show();
		} else if (v.equals(mPublic)) {
			if (vehicle != null) {
				if (vehicle.isPublic) {
					showPublicDialog();
				}
			}
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This is the result of the bind flow started with request code 100 in onClick (its skip
		// also gives RESULT_OK), so the vehicle's state is fetched again.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			getVehicleOne();
			if (MyApplication.getIsBindDevice().equals("0")) {
				mUnBindDelete.setText(R.string.vehiclebind);
			} else {
				mUnBindDelete.setText(R.string.vehicleunbind);
			}
			
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The new checked state is compared with the stored flag, and only a mismatch acts:
		// turning public or hide on asks first through a dialog, turning either off sends the
		// request at once, public off with empty info and a null phone.
		if (buttonView.getId() == mBtnPublic.getId()) {
			if ((isChecked && !vehicle.isPublic)) {
				showPublicDialog();
			} else if ((!isChecked && vehicle.isPublic)) {
				setPublic(false,false,"", null);
			}
		} else if (buttonView.getId() == mBtnHide.getId()) {
			if ((isChecked && !vehicle.isHide)) {
				showHideDialog();
			} else if ((!isChecked && vehicle.isHide)) {
				setHide(false);
			}
		}
	}

	private void unBindVehicle() {
		// The prompt names the vehicle by idName, or by lpno when idName is empty.
		final IAlertDialog dialog = new IAlertDialog(this, "提醒", "确定解绑车辆 "
				+ ((Utils.isStringEmpty(vehicle.idName)) ? vehicle.lpno
						: vehicle.idName) + " ?", "确定", null, "取消");
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mProgressHUD = ProgressHUD.show(VehicleManage.this, false, null);
				String param = PackagePostData.unBindDeviceVehicle(vehicle.objId,
						null);
				mNetWorkThread = new NetWorkThread(EventId.unBindDeviceVehicle, mJsonHandler);
				mNetWorkThread.postAuth(param);
			}
		});
		dialog.show();
	}

	public void showPublicDialog() {
		
		// Dialog with the carpool checkbox, public text and phone fields placed below its message,
		// prefilled from vehicle.
		final IAlertDialog dialog = new IAlertDialog(this, "公开车辆",getString(R.string.tips_public), "确定",null,"取消");
		View v = LayoutInflater.from(this).inflate(R.layout.public_content, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.alert_dialog_content);
		dialog.addCustomContent(v, lp);
		final CheckBox carpool=(CheckBox) v.findViewById(R.id.cb_carpoll);
		final MyEditText publicInfo = (MyEditText) v.findViewById(R.id.et_input);
		final MyEditText mobilePhone = (MyEditText) v.findViewById(R.id.mobilephone);
		publicInfo.setLines(2);
		mobilePhone.setText(vehicle.vehiclePhone);
		mobilePhone.setNumber();
		// The phone field is made visible only when carpool is already on for this vehicle.
		if (vehicle.canCarpool) {
			carpool.setChecked(vehicle.canCarpool);
			mobilePhone.setVisibility(View.VISIBLE);
		}
		carpool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Setting the same checked state again inside the listener does not notify it
					// a second time, since CompoundButton only calls listeners on an actual
					// change.
					carpool.setChecked(true);
					mobilePhone.setVisibility(View.VISIBLE);
				}else {
					carpool.setChecked(false);
					mobilePhone.setVisibility(View.GONE);
				}
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.hideSoftKeyboard(publicInfo);
				ActivityHelper.hideSoftKeyboard(mobilePhone);
				dialog.dismiss();
				// Cancelling re-syncs the views, which unchecks the public toggle the user
				// switched on to open this dialog.
				reLoadData();
			}
		});
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean canCarPool = carpool.isChecked();
				String phone = mobilePhone.getText();
				// Carpool needs a phone: an exactly empty field keeps the dialog open with a
				// toast; any other text, even spaces, is sent.
				if (canCarPool && "".equals(phone)) {
					Toast.makeText(VehicleManage.this, "拼车必须输入手机号码!", Toast.LENGTH_SHORT).show();
				} else{
					String info = publicInfo.getText();
					setPublic(true,canCarPool,info, phone);
					dialog.dismiss();
				}
			}
		});
		publicInfo.setText(vehicle.publicInfo);
		dialog.show();
	}

	/**
	 * 修改车辆的公开状态
	 */
	public void setPublic(boolean ispublic,boolean canCarPool,String publicInfo, String vehiclePhone) {
		// Called before the new thread replaces mNetWorkThread; the requested values are then
		// stored for uiSuccess to commit.
		cancelNetThread();
		this.ispublic = ispublic;
		this.canCarPool=canCarPool;
		this.publicInfo = publicInfo;
		this.vehiclePhone = vehiclePhone;
		mProgressHUD = ProgressHUD.show(VehicleManage.this, false, null);
		String param = PackagePostData.transformVehiclePublicState(
				vehicle.objId, ispublic,canCarPool, publicInfo,vehiclePhone);
		mNetWorkThread = new NetWorkThread(
				EventId.transformVehiclePublicState, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	public void showHideDialog() {
		final IAlertDialog dialog = new IAlertDialog(this, "隐藏行踪", getString(R.string.tips_hide),
				"确定", null, "取消");
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				reLoadData();
			}
		});
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHide(true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 修改车辆的隐藏状态
	 * 
	 * @param isHide
	 *            true-隐形;false-取消隐形
	 */
	public void setHide(boolean isHide) {
		this.isHide = isHide;
		cancelNetThread();
		mProgressHUD = ProgressHUD.show(VehicleManage.this, false, null);
		String param = PackagePostData.transformVehicleInvisibleState(
				vehicle.objId, isHide ? "1" : "0");
		mNetWorkThread = new NetWorkThread(
				EventId.transformVehicleInvisibleState, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	/**
	 * 获取授权车辆列表
	 */
	public void getVehicleOne() {
		cancelNetThread();
		mProgressHUD = ProgressHUD.show(this, false, null);
		// Only the first vehicle of the returned list is used, in setVehicleInfo.
		String params = PackagePostData.getGrantedVehicleList(0);
		mNetWorkThread = new NetWorkThread(EventId.getGrantedVehicleList, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	
	
 	/**
 	 * Plain holder for one vehicle; each boolean is true only when its server field equals 1.
 	 */
 	public class	Vehicle {
		public String objId;
		public String idName;
		public String lpno;
		public String vehiclePhone;
		public boolean hasBind;
		public boolean canCarpool;
		public boolean isPublic;
		public boolean isHide;
		public String publicInfo;
	}
	
	private void setVehicleInfo(JsonResult jsonResult){
		try {
			// An empty list or any missing key throws and is only logged; if it fails after the
			// new Vehicle is assigned, vehicle keeps the fields read so far and defaults for the
			// rest.
			JSONObject jsonobj = jsonResult.detail. getJSONArray("vehicleList").getJSONObject(0);
			vehicle = new Vehicle();
			vehicle.objId= jsonobj.getString("objId");
			vehicle.idName=jsonobj.getString("idName");
			vehicle.lpno = jsonobj.getString("lpno");
			vehicle.vehiclePhone = jsonobj.getString("vehiclePhone");
			// Only the integer 1 counts as true; 0, 2 or any other value gives false.
			vehicle.hasBind = (jsonobj.getInt("isbind") == 1);
			vehicle.canCarpool = (jsonobj.getInt("canCarpool") == 1);
			vehicle.isPublic = (jsonobj.getInt("ispublic") == 1);
			vehicle.isHide  = (jsonobj.getInt("invisibleStatus") == 1);
			// Public text is read from the serviceTypeDesc key.
			vehicle.publicInfo = jsonobj.getString("serviceTypeDesc");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiSuccess(JsonResult jsonResult) {
		// Result 0 is success; any other result takes the else branch.
		if (jsonResult.result == 0) {
			switch (jsonResult.eventId) {
			case EventId.getGrantedVehicleList:
				setVehicleInfo(jsonResult);
				// Loading the list just dismisses the HUD, while the change events below show the
				// completion HUD.
				if(mProgressHUD!=null) mProgressHUD.dismiss();
				break;
			case EventId.transformVehiclePublicState:// 车辆公开
				vehicle.isPublic = ispublic;
				vehicle.canCarpool = canCarPool;
				vehicle.publicInfo = publicInfo;
				vehicle.vehiclePhone = vehiclePhone;
				if(mProgressHUD!=null) mProgressHUD.showCompleteHud();
				break;
			case EventId.transformVehicleInvisibleState:// 车辆隐藏
				vehicle.isHide = isHide;
				if(mProgressHUD!=null) mProgressHUD.showCompleteHud();
				break;
			case EventId.unBindDeviceVehicle:// 解绑
				// Unbinding locally clears public and hide as well, sets the global bind flag to
				// "0", and broadcasts HOME_REFRESH so other screens update.
				vehicle.hasBind = false;
				vehicle.isPublic = false;
				vehicle.isHide = false;
				if(mProgressHUD!=null) mProgressHUD.dismiss();
				Intent intent = new Intent(ActivityHelper.HOME_REFRESH);//发送广播更新界面
                sendBroadcast(intent);
                MyApplication.setIsBindDevice("0");
                if (MyApplication.getIsBindDevice().equals("0")) {
        			mUnBindDelete.setText(R.string.vehiclebind);
        		} else {
        			mUnBindDelete.setText(R.string.vehicleunbind);
        		}
				break;
			case EventId.updateUserOwnStore:
				// 修改4S店成功
				MyApplication.setStoreId(selectStoreId);
				MyApplication.setStoreName(selectStoreName);
				try {
					MyApplication.setStoreIntro(jsonResult.detail.getString("storeIntro"));
					MyApplication.setPicUrl(jsonResult.detail.getString("storePicUrl"));
					MyApplication.setStorelng(jsonResult.detail.getString("storelng"));
					MyApplication.setStorelat(jsonResult.detail.getString("storelat"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent intent4 = new Intent(ActivityHelper.HOME_REFRESH);
                sendBroadcast(intent4);
				if (mProgressHUD != null) {
					mProgressHUD.showCompleteHud();
				}
				break;
			default:
				break;
			}
		} else {
			if(mProgressHUD!=null) mProgressHUD.dismiss();
			// A failed list load replaces vehicle with a blank, unbound one, so the screen shows
			// an empty name and the bind label.
			if (jsonResult.eventId == EventId.getGrantedVehicleList) {
				vehicle = new Vehicle();
				vehicle.objId="";
				vehicle.idName="";
				vehicle.lpno = "";
				vehicle.vehiclePhone = "";
				vehicle.hasBind = false;
				vehicle.canCarpool = false;
				vehicle.isPublic = false;
				vehicle.isHide = false;
				vehicle.publicInfo ="";
			}
			// The server's resultNote is shown for every failed result, whichever event it was.
			Toast.makeText(this, jsonResult.resultNote, Toast.LENGTH_LONG).show();
		}
		// Runs after success and failure alike, so toggles flipped for a rejected change return to
		// the vehicle's stored state.
		reLoadData();
	}

	@Override
	public void uiError(int eventId, String errorMsg) {
		// For the four change events, reLoadData reverts the views to the unchanged vehicle; an
		// error loading the list leaves them as they are.
		super.uiError(eventId, errorMsg);
		switch (eventId) {
		case EventId.transformVehicleInvisibleState:
		case EventId.transformVehiclePublicState:
		case EventId.unBindDeviceVehicle:
		case EventId.updateUserOwnStore:
			reLoadData();
			break;
		}
	}
}
