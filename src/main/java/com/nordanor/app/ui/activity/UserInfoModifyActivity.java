/*
 * Lets the logged-in user change their password, mobile number and home province and city. Each
 * form checks its input locally, shows a ProgressHUD and posts a request through a NetWorkThread
 * tagged with an EventId. The reply arrives in uiSuccess or uiError, which either save the new
 * value into MyApplication and other stores, based on that id, or just dismiss the HUD. Province
 * and city picks go through two dialogs that call setCityInfo; this keeps proId, proName, cityId
 * and cityName pending until the city request succeeds.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.LoginUserDBHelper;
import com.nordanor.app.db.LoginUserInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.dialog.AllCitylistDialog;
import com.nordanor.app.ui.dialog.AllProvincelistDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

public class UserInfoModifyActivity extends BaseActivity{

	private MyEditText up_mSetOldpw;
	private MyEditText up_mSetNewpw;
	private MyEditText up_mSetNewpwAgain;
	private Button up_mModifypw;
	private TextView up_mSetUsername;
	
	private MyEditText mSetMobleNo;
	private Button mChangeMoble;
	
	
	private Toast mToast;
	
	private Button btnModifyCity;
	private RelativeLayout rePro;
	private RelativeLayout reCity;
	
	/**
	 * Pending selection fields: they are loaded from MyApplication in initContent, changed by
	 * setCityInfo, and copied back to MyApplication only after a successful modifyCityInfo reply.
	 */
	private String proId = "";
	private String cityName = "";
	private String cityId = "";
	private String proName;
	
	private TextView tvPro;
	private TextView tvCity;
	
	private AllProvincelistDialog provincelistDialog;
	private AllCitylistDialog citylistDialog;;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifyuserinfo);
        setNavTitle(getString(R.string.userinfomodiy));
        showNavLeftButton();
		// Order matters: initDialog uses proId, which initContent loads, to preload the city list.
		initContent();
		initDialog();
    }
    
    private void initContent() {
    	
    	// One Toast is reused by every validation message; each check just swaps its text and
    	// shows it again.
    	mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
    	
    	up_mSetUsername = (TextView) findViewById(R.id.set_username);
    	up_mSetUsername.setText(MyApplication.getLogin_Name());
    	
		up_mSetOldpw = (MyEditText) findViewById(R.id.set_oldpw);
		up_mSetOldpw.setHint(R.string.set_oldpassword);
		up_mSetOldpw.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		//密码显示方式：默认以密码显示
		up_mSetOldpw.setTransformationMethod(new PasswordTransformationMethod());
		//密码输入类型
		up_mSetOldpw.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		up_mSetNewpw = (MyEditText)findViewById(R.id.set_newpw);
		up_mSetNewpw.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		up_mSetNewpw.setHint(R.string.set_newpassword);
		up_mSetNewpw.setTransformationMethod(new PasswordTransformationMethod());
		up_mSetNewpw.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		up_mSetNewpwAgain = (MyEditText)findViewById(R.id.set_newpwagain);
		up_mSetNewpwAgain.setImeOptions(EditorInfo.IME_ACTION_DONE);
		up_mSetNewpwAgain.setHint(R.string.set_newpasswordagain);
		up_mSetNewpwAgain.setTransformationMethod(new PasswordTransformationMethod());
		up_mSetNewpwAgain.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		up_mModifypw = (Button) findViewById(R.id.set_modifypw);
		up_mModifypw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = up_mSetUsername.getText().toString();
				String oldpw = up_mSetOldpw.getText().toString();
				String newpw = up_mSetNewpw.getText().toString();
				String newpwagain = up_mSetNewpwAgain.getText().toString();
				// Checks run in order and stop at the first failure: empty fields first, then
				// length, then match. For example, a new password "abc12" has 5 characters and
				// fails the six-character rule before the match is checked.
				if(Utils.isStringEmpty(username)){
					mToast.setText(R.string.set_username);
					mToast.show();
				}else if(Utils.isStringEmpty(oldpw)){
					mToast.setText(R.string.set_oldpassword);
					mToast.show();
				}else if(Utils.isStringEmpty(newpw)){
					mToast.setText(R.string.set_newpassword);
					mToast.show();
				}else if(Utils.isStringEmpty(newpwagain)){
					mToast.setText(R.string.set_newpasswordagain);
					mToast.show();
				}else if(newpw.length()<6 || newpwagain.length() <6){
					mToast.setText(R.string.passwordlesssix);
					mToast.show();
				}else if(!newpw.equals(newpwagain)){
					mToast.setText(R.string.twicenoequal);
					mToast.show();
				}else{
					// mProgressHUD, mNetWorkThread and mJsonHandler are not declared here, so they
					// are inherited from BaseActivity; the request carries EventId.changepassword,
					// which uiSuccess switches on.
					mProgressHUD = ProgressHUD.show(UserInfoModifyActivity.this, false, null);
					String param = PackagePostData.changePassword(username, oldpw, newpw);
					mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",  EventId.changepassword, mJsonHandler);
					mNetWorkThread.postAuth(param);
				}
				
			}
		});
		
		mSetMobleNo = (MyEditText) findViewById(R.id.set_mobleNo);
		mSetMobleNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mSetMobleNo.setText(MyApplication.getMobilephone());
		mSetMobleNo.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// Input is capped at 11 characters, matching the exact-length check in the click handler
		// below.
		mSetMobleNo.setMaxLength(11);
		mChangeMoble = (Button) findViewById(R.id.set_modifyNum);
		mChangeMoble.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mobile = mSetMobleNo.getText().toString();
				if(Utils.isStringEmpty(mobile)){
					mToast.setText(R.string.set_mobleNo);
					mToast.show();
				}else if (mobile.length() != 11 || !Utils.checkPhone(mobile)) {
					mToast.setText(R.string.mobile_rull_error);
					mToast.show();
				}else{
					mProgressHUD = ProgressHUD.show(UserInfoModifyActivity.this, false, null);
					// The number is sent with the login name from MyApplication, not with any text
					// read from this screen.
					String param = PackagePostData.updateUserInfoMobile(MyApplication.getLogin_Name(), mobile);
					mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",  EventId.updatauserInfomobile, mJsonHandler);
					mNetWorkThread.postAuth(param);
				}
				
			}
		});
		rePro = (RelativeLayout) findViewById(R.id.reProv);
		rePro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				provincelistDialog.show();
			}
		});
		reCity = (RelativeLayout) findViewById(R.id.reCity);
		reCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The city dialog is gated on the province label text, not on proId: while the
				// label still shows the placeholder set further down, the user is asked to pick a
				// province first.
				if(!tvPro.getText().toString().trim().equals("选择常驻省份")){
					citylistDialog.show();
				}else{
					mToast.setText("请选择省份");
					mToast.show();
				}
			}
		});
		cityName = MyApplication.getCityName();
		cityId = MyApplication.getCityId();
		proId = MyApplication.getProvId();
		proName = MyApplication.getProvName();
		
		tvPro = (TextView)findViewById(R.id.tvProv);
		// A null or empty stored name shows placeholder text instead; the province placeholder
		// must stay identical to the string compared in the reCity handler.
		if(proName==null || proName.equals("")){
			tvPro.setText("选择常驻省份");
		}else{
			tvPro.setText(proName);
		}
		
		tvCity = (TextView)findViewById(R.id.tvCity);
		if(cityName==null || cityName.equals("")){
			tvCity.setText("选择常驻城市");
		}else{
			tvCity.setText(cityName);
		}
		
		btnModifyCity = (Button)findViewById(R.id.set_modifyCity);
		btnModifyCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cityId is emptied when a different province is picked, so a new city must be
				// chosen before this request can be sent.
				if(cityId==null||cityId.equals("")){
					Toast.makeText(v.getContext(), "请选择城市", Toast.LENGTH_LONG).show();
				}else{
					mProgressHUD = ProgressHUD.show(UserInfoModifyActivity.this, false, null);
					String param = PackagePostData.updateUserInfoCity(cityId,proId,MyApplication.getLogin_Name());
					mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",  EventId.modifyCityInfo, mJsonHandler);
					mNetWorkThread.postAuth(param);
				}
			}
		});
    }
    
    /**
     * Applies a dialog pick to the pending fields and labels. An empty title marks a province
     * pick; the city dialog passes the city name as the title, so a non-empty title marks a city
     * pick. With isProvChange true, the city label returns to its placeholder and cityId is
     * cleared, which forces a fresh city choice; cityName itself is left as it was.
     */
    public void setCityInfo(String id,String name,String title,boolean isProvChange){
    	if(title.equals("")){//是省市的变化
    		this.proId = id;
    		this.proName = name;
    		tvPro.setText(proName);
    		if(isProvChange){//如果选择了不同的省份，则重置城市信息
    			tvCity.setText("选择常驻城市");
    			cityId = "";
    		}
    	}else{//是城市的变化
    		this.cityId = id;
    		this.cityName = name;
    		tvCity.setText(cityName);
    	}
    	Log.e("tag", "title: "+title+" cityName: "+cityName);
    }
    
    private void initDialog(){
    	
		provincelistDialog = new AllProvincelistDialog(this);
		provincelistDialog.setOnItemOnclickListener(new AllProvincelistDialog.OnItemOnclickListener() {
			
			@Override
			public void onItemClick(String provinceId,String provinceName) {
				// Picking the province already selected is ignored. Otherwise the city dialog is
				// reloaded for the new province before the pending fields are updated; a null
				// proId counts as different.
				if(proId == null || !proId.equals(provinceId)){
					citylistDialog.doSearch(provinceId);
					setCityInfo(provinceId,provinceName,"",true);
				}
			}
		});
		
		citylistDialog = new AllCitylistDialog(this);
		citylistDialog.setOnItemOnclickListener(new AllCitylistDialog.OnItemOnclickListener() {
			
			@Override
			public void onItemClick(String id,String name) {
				setCityInfo(id, name, name, false);
			}
		});
		// Preloads cities for the stored province, so the city dialog is ready without a new
		// province pick; with no stored province id the search is skipped.
		if(proId != null ){
			citylistDialog.doSearch(proId);
		}
	}
    
    @Override
	public void uiSuccess(JsonResult rj) {
		super.uiSuccess(rj);
		// A result of 0 is treated as success; any other value only dismisses the HUD and changes
		// nothing locally.
		if(rj.result == 0){
			if(mProgressHUD != null){
				mProgressHUD.showCompleteHud();
			}
			switch (rj.eventId) {
			case EventId.changepassword:
				// The new password is read back from the field when the reply arrives and stored
				// in three places: MyApplication, the autopwd preference, and the login user
				// database record for the current login name.
				String newPassword = up_mSetNewpw.getText().toString();
				MyApplication.setLogin_Password(newPassword);
				SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
				settings.edit().putString("autopwd", newPassword).commit();
				LoginUserDBHelper users = new LoginUserDBHelper();
				// The database helper is opened just before the write and closed right after it.
				users.open(this);
				users.insertOrUpdateUser(new LoginUserInfo(MyApplication.getLogin_Name(), newPassword));
				users.close();
				break;
			case EventId.updatauserInfomobile:
				// The mobile number is likewise taken from the field at reply time, not from the
				// request.
				MyApplication.setMobilephone(mSetMobleNo.getText().toString());
				break;
			case EventId.modifyCityInfo:
				// Only now do the pending selection fields become the app-wide values, and an
				// ActivityHelper.HOME_REFRESH broadcast is sent afterwards so its receivers see
				// the new city.
				MyApplication.setCityId(cityId);
				MyApplication.setCityName(cityName);
				MyApplication.setProvId(proId);
				MyApplication.setProvName(proName);
				Intent intent = new Intent(ActivityHelper.HOME_REFRESH);
				sendBroadcast(intent);
				break;
			}
		}else{
			if(mProgressHUD != null){
				mProgressHUD.dismiss();
			}
		}
	}
    
    @Override
	public void uiError(int eventId,String error) {
		super.uiError(eventId,error);
		// A transport error only dismisses the HUD; pending fields and stored values are left
		// unchanged.
		if(mProgressHUD != null){
			mProgressHUD.dismiss();
		}
	}

}
