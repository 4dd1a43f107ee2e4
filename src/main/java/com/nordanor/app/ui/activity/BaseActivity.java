/*
 * Base class for the app's activities. Each instance joins the shared ActivityStack in onCreate,
 * leaves it in onDestroy, and reports resume and pause to MobclickAgent. mJsonHandler forwards
 * request callbacks to the ui hooks that subclasses override. The nav bar helpers set the title
 * and wire the left button to back navigation.
 */
package com.nordanor.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.nordanor.app.ActivityStack;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

public class BaseActivity extends Activity{
	
	protected String TAG = getClass().getSimpleName();
	public ProgressHUD mProgressHUD;
	public NetWorkThread mNetWorkThread; 
	private View mNavLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getActivityManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getActivityManager().removeActivity(this);
	}

	/**
	 * 获取网络数据钱调用
	 * */
	public void uiStart(int eventId){
				
	}
	/**
	 * 获取网络数据返回后调用，结果码非0时提示信息
	 * */
	public void uiSuccess(JsonResult jr){
		// Any nonzero result code shows resultNote as a long toast; a zero code shows nothing.
		if(jr.result != 0){
			Toast.makeText(this, jr.resultNote, Toast.LENGTH_LONG).show();
		}
	}
	
	public void uiError(int eventId,String error){
		// The progress HUD is dismissed before the error toast so a failed request does not leave
		// it showing.
		if(mProgressHUD != null )
			mProgressHUD.dismiss();	
		Toast.makeText(BaseActivity.this, error,Toast.LENGTH_LONG).show();
	}
	/**
	 * 任何请求结束都会执行这个方法
	 * */
	public void uiFinish(int eventId){
				
	}
	
	/**
	 * 取消提交表单线程及显示提交表单中的对话框
	 * */
	public void cancelNetThread(){
		// Does nothing when no network thread was set; otherwise hides the HUD and cancels that
		// thread, which stays assigned to the field.
		if(mNetWorkThread != null ){
			if(mProgressHUD != null)
				mProgressHUD.dismiss();
			mNetWorkThread.cancelWork();
			System.out.println("last thread cancel.....");
		}
	}
	
	public BaseActivity setNavTitle(String title){
		mNavLayout = findViewById(R.id.navlayout);
		if(mNavLayout != null){
			TextView tx_title = (TextView)findViewById(R.id.navtitle);
			tx_title.setText(title);
		}
		
		// The back button is shown and wired even when the layout has no navlayout, so nav_btnleft
		// must exist in the layout.
		showNavLeftButton();
		
		return this;
	}
	
	public void showNavLeftButton(){
		Button btn = getNavLeftButton();
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
	}
	
	public BaseActivity showNavLeftButton(int stringId){
		Button btn = getNavLeftButton();
		btn.setVisibility(View.VISIBLE);
		// Same as the no-argument version but returns this for chaining.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		return this;
	}
	
	public void setNavRightButtonText(String text){
		Button btn = (Button)findViewById(R.id.nav_btnright);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		
	}
	
	public Button getNavRightButton(){
		return (Button)findViewById(R.id.nav_btnright);
	}
	
	public Button getNavLeftButton(){
		return (Button)findViewById(R.id.nav_btnleft);
	}
	
	public void hideKeyboard()
	{
		try{
		InputMethodManager imm= (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus; the caught NullPointerException
		// turns that case into a no-op.
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 0);
		}catch(NullPointerException e)
		{}
	}
	
	
	/**
	 * Forwards each request callback to the matching ui hook on this activity, so subclasses
	 * handle responses by overriding those hooks.
	 */
	public JsonResponseHandler mJsonHandler = new JsonResponseHandler(){
		
		@Override
		public void OnStart(int eventId) {
			BaseActivity.this.uiStart(eventId);
		}

		@Override
		public void onSuccess(JsonResult jsonresult) {
			BaseActivity.this.uiSuccess(jsonresult);
		}

		@Override
		public void onError(int eventId,String error) {
			BaseActivity.this.uiError(eventId,error);
		}

		@Override
		public void onFinish(int eventId) {
			BaseActivity.this.uiFinish(eventId);			
		}
		
	};
}
