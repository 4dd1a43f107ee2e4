/*
 * Static helpers and shared constants for activities: keyboard show and hide, an exit prompt,
 * dialing, and the registration flow. getRegisterState reads the member, car and device flags kept
 * on MyApplication and maps them to a UserRegisterState. startToRegister then takes that state and
 * opens RegisterActivity on the matching page through startRegister.
 */
package com.nordanor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nordanor.app.ActivityStack;
import com.nordanor.app.MyApplication;
import com.nordanor.app.ui.activity.RegisterActivity;
import com.nordanor.libs.view.IAlertDialog;
import com.zhengtong.app.R;

public class ActivityHelper {

	public static String HOME_REFRESH = "com.zhengtong.app.homerefresh";
	
	public static int 
			Code_SPLASH = 10,
			Code_LOGIN = 11;
	
	
	public static int 
			ACTIVITY_CARDETAIL = 100,
			ACTIVITY_TOCARDETAILEDIT = 101; 
	
	public static String 
			CARACTIVE = "active",
			CARRECODE = "recode",
			CARPROPERTY ="property";
	
	public static int 
			Activity_MsgList = 102;
	
	public static String 
			SP_LAST_CITY = "cityname";
	
	public static String
    	SP_PUSHIID = "pushid";

	public static void hideSoftKeyboard(View view){
		 // Hides only when a view is given, the shared input manager is active and the view is
		 // attached to a window; otherwise the call does nothing.
		 if(view != null && MyApplication.imm.isActive() && view.getWindowToken() != null)
			 MyApplication.imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	public static void showSoftKeyboard(View view){
		// Same guard as hideSoftKeyboard, but the request goes through the input manager taken
		// from the view's own context.
		if(view != null && MyApplication.imm.isActive() && view.getWindowToken() != null)
			((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}
	
	public static void Exit(final Context context){
		new IAlertDialog(context)
		.setContent(context.getString(R.string.tip_exit))

		.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app exits only after OK is tapped; the listener keeps the final context to
				// hand to AppExit.
				ActivityStack.getActivityManager().AppExit(context);
			}
		}).show();
	}
	
	public static void startDial(Activity activity,String phone){
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Intent dial = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
		activity.startActivity(dial);
	}
	
	
	
	private static void startRegister(Activity activity,int pageNum){
		Intent i = new Intent(activity,RegisterActivity.class);
    	// The pagerItem extra picks the RegisterActivity page: 1 from startRegisterMember, 2 from
    	// startRegisterAddCar, 3 from startToRegister for UserUnBind.
    	i.putExtra("pagerItem",pageNum);
    	activity.startActivity(i);
	}

	public static void startRegisterMember(Activity activity){
		startRegister(activity, 1);
	}

	public static void startRegisterAddCar(Activity activity){
		startRegister(activity, 2);
	}
	
	
	
	 
	public static  UserRegisterState getRegisterState(){
		 UserRegisterState registerState=null;
			// Example: member flag "1", object id set and bind flag "0" gives UserUnBind; an empty
			// object id gives UserUnAddCar whatever the bind flag is.
			if ("1".equals(MyApplication.getIsMember())) {
				if(TextUtils.isEmpty(MyApplication.getObjId()))
					registerState =   UserRegisterState.UserUnAddCar;
				else if("1".equals(MyApplication.getIsBindDevice()))
					registerState =   UserRegisterState.UserBinded;
				else
					registerState =    UserRegisterState.UserUnBind;
			} else {
				new RegisterActivity().setLoginState("ActivityHelper");
				registerState =    UserRegisterState.UserUnIdentificate;
			}
			return registerState;
	 }
	
	
	//判断注册步骤，并执行跳转
	public static boolean  startToRegister(Activity activity,ActivityHelper.UserRegisterState registerState,boolean isCarManagerActivity ){
        boolean result=false;
		// Returns true only when a register page was started; UserBinded, a null state, or
		// UserUnBind inside the car manager screen start nothing and return false.
		if(registerState==ActivityHelper.UserRegisterState.UserUnIdentificate){
			  startRegisterMember(activity);
		      result=true;
		}else if(registerState==ActivityHelper.UserRegisterState.UserUnBind){
			  if(!isCarManagerActivity){
					startRegister(activity, 3);
				  result=true;
			  }
		}else if(registerState==ActivityHelper.UserRegisterState.UserUnAddCar)
		{
			startRegisterAddCar(activity);
			result=true;
		}
		return  result;
	}
	
	
	
	public static enum UserRegisterState { 
		//未验证--添加车辆--绑定--
		UserUnIdentificate ,UserUnAddCar,UserUnBind,UserBinded;
	}
	
	
	

}
