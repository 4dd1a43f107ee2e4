/*
 * Lets a user bind a device to a vehicle by entering a code, or skip that step. The host activity
 * must implement ParameterData, which supplies the user name, password, object and user ids and
 * the login state. Binding posts the code. On success the screen either just finishes or, when
 * reached from the login flow, signs in with the same credentials, syncs the push id, saves the
 * credentials and opens HomeActivity. The bind, sign-in and push-id replies all come back through
 * mJsonHandler, and uiSuccess tells them apart by eventId.
 */
package com.nordanor.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.LoginUserDBHelper;
import com.nordanor.app.db.LoginUserInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.RegisterActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.uview.ParameterData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONObject;

public class BindingVehicleFragment extends BaseFragment{

	private EditText et_VerificationCode;
	private Button btn_Skip;
	private Button btn_Binding;
	ParameterData fragmentListener;
	private String todayFirstSign; 
	
	public static BindingVehicleFragment newInstance() {
        return new BindingVehicleFragment();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.bindingvehicle, container, false);
		et_VerificationCode = (EditText) v.findViewById(R.id.et_verificationcode);
		btn_Skip = (Button) v.findViewById(R.id.btn_skip);
		btn_Binding = (Button) v.findViewById(R.id.btn_binding);
	
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException if the host does not implement ParameterData.
		fragmentListener = (ParameterData) getActivity();
		
		btn_Skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				
				// Skipping hands the credentials back to the caller with RESULT_OK, without
				// binding.
				intent.putExtra("loginName",fragmentListener.getUserName());
				intent.putExtra("passWord", fragmentListener.getPassWord());
				
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				
			}
			
		});
		
		btn_Binding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only an empty code is rejected; any other text goes to the server as typed.
				if(Utils.isStringEmpty(et_VerificationCode.getText().toString())){
					
					Toast.makeText(getActivity(), "请输入绑定设备码", Toast.LENGTH_SHORT).show();
					
				}else{

					bindDeviceVehicle();
				}
			
			}

		});
				
	}
	
	public void bindDeviceVehicle(){
		
		mProgressHUD = ProgressHUD.show(getActivity(), false, null);
		
		ParameterData fragmentListener = (ParameterData) getActivity();
		String params = PackagePostData.bindDeviceVehicle(et_VerificationCode.getText().toString(), fragmentListener.getObjId(), fragmentListener.getUserId_2());
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/ztgwapi/ztgwapi", EventId.bindDeviceVehicle, mJsonHandler);
		// The bind request is authenticated with the user's name and password, unlike the sign-in
		// and push-id posts, which use the single-argument postAuth.
		mNetWorkThread.postAuth(params, fragmentListener.getUserName(),fragmentListener.getPassWord());
	}

	@Override
	public void uiSuccess(final JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		// Dismisses whichever progress dialog is current: the bind dialog for the bind answer, or
		// the dialog shown before sign-in for the sign-in answer.
		mProgressHUD.dismiss();
		
		switch (jsonresult.eventId) {
		case EventId.bindDeviceVehicle:
			
			if (jsonresult.result == 0){
				
				getActivity().setResult(Activity.RESULT_OK); 
				
				Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
				
				// Outside the login flow the device is only marked as bound and the screen closes;
				// from the login flow the user must still be signed in.
				if (!RegisterActivity.LOGINACTIVITY.equals(fragmentListener.getLoginState())) {
					
					MyApplication.setIsBindDevice("1");
					getActivity().finish();
					
					
				}else{
					
					mProgressHUD = ProgressHUD.show(getActivity(), false, null);
					
					String ua = Utils.encodeParam(MyApplication.deviceName);
					String sdk =  Utils.encodeParam(MyApplication.sdk);        
					String params = PackagePostData.signin(fragmentListener.getUserName(), fragmentListener.getPassWord(), ua, MyApplication.mac, MyApplication.imsi, "1.4", sdk);
					mNetWorkThread = new NetWorkThread("https://gateway.example:33080/ztgwapi/ztgwapi", EventId.signin, mJsonHandler);
					mNetWorkThread.postAuth(params);
			        
				}
				
			}else{
				
				Toast.makeText(getActivity(), jsonresult.resultNote, Toast.LENGTH_SHORT).show();
			
			}
			
			break;
			
		case EventId.signin:
			
			switch (jsonresult.result) {
			case 0:

				try {
					JSONObject detail = jsonresult.detail;
					LoginActivity.initLoginData(detail);

					if (detail.has("storePicUrl")) {
						MyApplication.setPicUrl(detail
								.getString("storePicUrl"));
					}

					// storelng and storelat are read with getString, so if either is missing the
					// exception skips the rest of this block and todayFirstSign stays unset.
					MyApplication.setStorelng(detail
							.getString("storelng"));
					MyApplication.setStorelat(detail
							.getString("storelat"));

					if(detail.has("todayFirstSign")){
						todayFirstSign = detail
								.getString("todayFirstSign");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs before HomeActivity starts; its reply arrives in the syncPushId case below.
				syncPushId();

				LoginUserInfo userinfo = new LoginUserInfo(fragmentListener.getUserName(),fragmentListener.getPassWord());
				LoginUserDBHelper dbHelper = new LoginUserDBHelper();
				dbHelper.open(getActivity());
				dbHelper.insertOrUpdateUser(userinfo);
				dbHelper.close();
				
				MyApplication.setLogin_Name(fragmentListener.getUserName());
				MyApplication.setLogin_Password(fragmentListener.getPassWord());
				
				MyApplication.isLogin = true;
				Intent i = new Intent(getActivity(), HomeActivity.class);
				i.putExtra("todayFirstSign",
						todayFirstSign);
				startActivity(i);
				getActivity().finish();

				break;
				
			// A failed sign-in clears the login flag and sends the user to LoginActivity with
			// autoLoginFail set.
			default:
				Toast.makeText(
						getActivity(),
						getString(R.string.tip_login_failed)
								+ jsonresult.resultNote,
						Toast.LENGTH_SHORT).show();
				
				MyApplication.isLogin = false;
				
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("autoLoginFail", true);
				startActivity(intent);
				
				getActivity().finish();
				
				break;
			}
			
			break;
			
			// This case belongs to the outer switch on eventId despite its indentation: a
			// successful push-id sync starts the message service.
			case EventId.syncPushId:

				MyApplication app = (MyApplication) MyApplication.appContext;
				app.startMsgService();
				
				break;
				
			default:
				break;
			}
	}
	
	/**
	 * Reads the MAC address from the current Wi-Fi connection info; the fragment must be attached
	 * to an activity.
	 */
	public String getLocalMacAddress() {

		 WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE); 
		 
		 WifiInfo info = wifi.getConnectionInfo(); 
		         
		 return info.getMacAddress(); 
		
    }
	
	public void syncPushId() {
        SharedPreferences settings = getActivity().getSharedPreferences("nordanor.xml", Context.MODE_PRIVATE);
        // firstOpen is keyed by the login name, defaults to 1 and is only logged here.
        int firstOpen = settings.getInt("1.4_"+MyApplication.getLogin_Name(), 1);
        // The push id is the device IMEI from Utils.getIMEI, saved in preferences before it is
        // sent.
        String pushId = Utils.getIMEI(getActivity());
        
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ActivityHelper.SP_PUSHIID, pushId);
		// commit writes synchronously, so the id is stored before the request starts.
		editor.commit();
        
        Log.e("test", "push regiseter-----------:"+pushId+"firstOpen ="+firstOpen);
        
        String param = PackagePostData.syncPushId(MyApplication.getUSER_ID(), pushId, 0);
        // Not mNetWorkThread: the screen closes right after, and onDestroy cancels that one.
        NetWorkThread pushThread = new NetWorkThread("https://gateway.example:33080/ztgwapi/ztgwapi", EventId.syncPushId, mJsonHandler);
        pushThread.postAuth(param);
     
    }

	@Override
	public void uiError(int eventId, String error) {
		// The push id's answer comes after the screen has closed: there is nothing to show it on.
		if (eventId == EventId.syncPushId) {
			return;
		}
		super.uiError(eventId, error);
		
		// Dismisses the progress dialog after a failed bind or sign-in request.
		mProgressHUD.dismiss();
		
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		
	}
}
