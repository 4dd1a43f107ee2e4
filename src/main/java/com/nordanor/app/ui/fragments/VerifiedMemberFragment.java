/*
 * Drives the membership-verification page of a pager: the user picks a dealer, enters a vehicle
 * VIN, asks for an SMS code and then submits that code. Store id, credentials, VIN and the result
 * object are read from and written back to the host activity through ParameterData, which the
 * activity must implement. Both requests go out on a NetWorkThread and come back through uiSuccess
 * or uiError, which branch on the event id. A background thread counts the resend button down from
 * 30, and a Handler applies each tick on its own looper's thread.
 */
package com.nordanor.app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.activity.RegisterActivity;
import com.nordanor.app.ui.dialog.StoreListDialog;
import com.nordanor.app.ui.uview.ParameterData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONObject;

public class VerifiedMemberFragment extends BaseFragment{
	private EditText et_DealerName,et_VinCode,et_VerificationCode;
	private Button btn_Skip,btn_VerifiedMember,btn_obtain;
	ParameterData fragmentListener;
	/**
	 * Message codes sent from the timing thread to timeingHandler: one per one-second tick, and
	 * one when the countdown ends.
	 */
	private static final int TIMEING_UPDATE = 0; 
	private static final int TIMEING_OVER = 1; 
	
	/**
	 * Starts as the activity's store id and is replaced when a dealer is picked from the dialog;
	 * both requests need it non-empty.
	 */
	String storeId;
	String userId;

	/**
	 * Seconds left before the code can be asked for again; the timing thread lowers it and the
	 * handler resets it to 30.
	 */
	private int timingProgress = 30;
	/**
	 * Cleared when the server rejects the code request, which ends the countdown early; set back
	 * to true on each tap and when the countdown ends.
	 */
	private boolean successSend = true;
	private Thread timingThread;
	/**
	 * The host activity's pager, found by its id; a successful verification moves it to page 2.
	 */
	ViewPager vp;
	public static VerifiedMemberFragment newInstance(){
		return new VerifiedMemberFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.verifiedmember, container, false);
		et_DealerName = (EditText) v.findViewById(R.id.et_dealername);
		// Not focusable, so a tap opens the store list instead of the keyboard.
		et_DealerName.setFocusable(false);
		et_VinCode = (EditText) v.findViewById(R.id.et_vincode);
		et_VerificationCode = (EditText) v.findViewById(R.id.et_verificationcode);
		
		btn_Skip = (Button) v.findViewById(R.id.btn_skip);
		btn_VerifiedMember = (Button) v.findViewById(R.id.btn_verifiedmember);
		btn_VerifiedMember.setFocusable(false);
		btn_obtain = (Button) v.findViewById(R.id.btn_obtain);
		
		vp = (ViewPager)getActivity(). findViewById(R.id.pager);
		return v;
	}

	public void setDealerName(){
		// The cast throws ClassCastException if the host activity does not implement
		// ParameterData.
		fragmentListener = (ParameterData) getActivity();
		storeId = fragmentListener.getStoreId();
		// The id is read at once, but the name is set through post, so it is applied when the
		// view's message queue runs it.
		et_DealerName.post(new Runnable() {
			
			@Override
			public void run() {
				et_DealerName.setText(fragmentListener.getStoreName());
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the listeners below are used, since they all rely on fragmentListener.
		setDealerName();
		
		et_DealerName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StoreListDialog mDialog = new StoreListDialog(getActivity(),"");
				mDialog.setItemClickListener(new StoreListDialog.onItemOnclickListener() {
					@Override
					public void onItemClick(StoreListDialog.StoreListInfo info) {
						et_DealerName.setText(info.storeName);
						// A picked store overrides the id taken from the activity, so later
						// requests use this dealer.
						storeId = info.storeId;
					}
				});	
				mDialog.show();
			}
		});
		
		btn_Skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping returns the activity's login name and password to the caller with
				// RESULT_OK and closes the activity without verifying.
				Intent intent = new Intent();
				intent.putExtra("loginName", fragmentListener.getUserName());
				intent.putExtra("passWord", fragmentListener.getPassWord());
				
				getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();
			}
		});
		
		btn_VerifiedMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVerifiedMember();
			}
		});
		//获取验证码
		btn_obtain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-arms the flag in case an earlier rejection cleared it.
				successSend = true;
				String vinCode = et_VinCode.getText().toString();
				String vin = et_VinCode.getText().toString();//从VerifiedMemberFragment类获取的vin码
				if(Utils.isStringEmpty(storeId)){
					Toast.makeText(getActivity(), "请选择经销商!", Toast.LENGTH_SHORT).show();	
				}else if(Utils.isStringEmpty(vin)){
					Toast.makeText(getActivity(), "请输入车辆vin码!", Toast.LENGTH_SHORT).show();
				}else{
					// The countdown starts before the request is sent; if the server rejects it,
					// uiSuccess clears successSend and the button comes back within about a
					// second.
					timeing();
					getVerifCode(vinCode);
				}
			}
		});
		
	}
	/**
	 * 获取短信验证码
	 */
	public void getVerifCode(String vinCode){
		mProgressHUD = ProgressHUD.show(getActivity(), false, null);
		String params = PackagePostData.getVerifCode(storeId, vinCode);
		mNetWorkThread = new NetWorkThread("https://api.example:33080/gateway/api",
				EventId.verifCode, mJsonHandler);
		// Unlike the verification request, this one is posted with the activity's user name and
		// password.
		mNetWorkThread.postAuth(params, fragmentListener.getUserName(), fragmentListener.getPassWord());
	
	}
	
	/**
	 * 会员验证
	 */
	public void getVerifiedMember() {
		String token = et_VerificationCode.getText().toString();//从VerifiedMemberFragment类获取的验证码
		String vin = et_VinCode.getText().toString();//从VerifiedMemberFragment类获取的vin码
		// The VIN is stored in the activity before any check, so even an empty VIN overwrites it.
		fragmentListener.setVin(vin);
		userId = fragmentListener.getUserId_2();
		// Falls back to the application-wide user id when the activity has none.
		if(Utils.isStringEmpty(userId)){
			userId = MyApplication.getUSER_ID();
		}
		// Checks run in the order store, VIN, code; only the first missing one is reported and
		// nothing is sent.
		if(Utils.isStringEmpty(storeId)){
			Toast.makeText(getActivity(), "请选择经销商!", Toast.LENGTH_SHORT).show();	
		}else if(Utils.isStringEmpty(vin)){
			Toast.makeText(getActivity(), "请输入车辆vin码!", Toast.LENGTH_SHORT).show();
		}else if(Utils.isStringEmpty(token)){
			Toast.makeText(getActivity(), "请输入短信验证码!", Toast.LENGTH_SHORT).show();
		}else{
			mProgressHUD = ProgressHUD.show(getActivity(), false, null);
			String params = PackagePostData.getVerifVIP(userId,token, storeId, vin);
			mNetWorkThread = new NetWorkThread("https://api.example:33080/gateway/api",
					EventId.verifVIP, mJsonHandler);
			mNetWorkThread.postAuth(params);
		}

	}
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		// The progress HUD shown before each request is closed first, whichever event came back.
		mProgressHUD.dismiss();
		switch (jsonresult.eventId) {
		case EventId.verifCode:
			// Result 0 means the code was sent; any other value stops the countdown by clearing
			// successSend and shows the server's note.
			if(jsonresult.result == 0){
				Toast.makeText(getActivity(), "短信验证码发送成功", Toast.LENGTH_SHORT).show();
			}else{
				successSend = false;
				Toast.makeText(getActivity(), jsonresult.resultNote, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case EventId.verifVIP:
			if(jsonresult.result == 0){
				Toast.makeText(getActivity(), "认证成功", Toast.LENGTH_SHORT).show();
				// Even on success, a note other than "Success" is shown in an alert with only an
				// OK button, the cancel text being set empty.
				if(!"Success".equals(jsonresult.resultNote)){
					final IAlertDialog mdialog = new IAlertDialog(getActivity());
					mdialog.setContent(jsonresult.resultNote);
					mdialog.setCancleButtonText("");
					mdialog.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mdialog.dismiss();							
						}
					});
					mdialog.show();
				}
				JSONObject jsonObject = jsonresult.detail;
				// The detail object is handed to the activity before the pager is refreshed, so
				// the page shown next can read it.
				fragmentListener.setJSONObject(jsonObject);
				vp.getAdapter().notifyDataSetChanged();
				vp.setCurrentItem(2);
				// The member flag is set to "1" only when the activity's login state differs from
				// RegisterActivity.LOGINACTIVITY.
				if(!RegisterActivity.LOGINACTIVITY.equals(fragmentListener.getLoginState())){
					MyApplication.setIsMember("1");
				}
			}else{
				Toast.makeText(getActivity(), jsonresult.resultNote, Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		mProgressHUD.dismiss();
		switch (eventId) {
		case EventId.verifCode:
			// On a network error for the code request, successSend stays true, so the countdown
			// runs on to zero instead of ending early; verification errors only close the HUD.
			successSend = true;
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	
	public void timeing(){
		timingThread = new Thread(timingRunnable);
		timingThread.start();
	}
	
	private Runnable timingRunnable = new Runnable() {
        public void run() {
        	// Each pass sleeps one second, then lowers the count and posts an update; from 30 the
        	// button shows 29, 28 and so on down to 0 after thirty seconds, and then the loop
        	// exits.
        	while (timingProgress > 0 && successSend) {
        		try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timingProgress--;
                timeingHandler.sendEmptyMessage(TIMEING_UPDATE);
        	}
        	// Either way out, reaching 0 or a rejected send, posts TIMEING_OVER to restore the
        	// button.
        	if(timingProgress == 0 || !successSend){
        		timeingHandler.sendEmptyMessage(TIMEING_OVER); 
        	}
        }
    };
    /**
     * A Handler built with no looper argument binds to the creating thread's looper, so the button
     * changes happen there and not on the timing thread.
     */
    private Handler timeingHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case TIMEING_UPDATE:
    			btn_obtain.setText(timingProgress+"");
    			// The button stays disabled from the first tick, one second after the tap, until
    			// TIMEING_OVER arrives.
    			btn_obtain.setEnabled(false);
    			break;
    		case TIMEING_OVER:
    			// Resetting here lets the next tap start a fresh 30-second countdown.
    			timingProgress = 30;
    			successSend = true;
    			btn_obtain.setText("重新获取");
    			btn_obtain.setEnabled(true);
    			break;
    		default:
    			break;
    		}
    	};
    };
}
