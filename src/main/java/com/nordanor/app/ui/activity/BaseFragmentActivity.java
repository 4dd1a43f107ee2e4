/*
 * Base for fragment screens. Each instance is registered with ActivityStack for its lifetime, and
 * mJsonHandler routes network callbacks to overridable ui* hooks that by default show error
 * toasts. Chainable helpers fill in the navigation bar.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.ActivityStack;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Holds the runtime subclass name, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	public NetWorkThread mNetWorkThread;

	public ProgressHUD mProgressHUD;

	private View mNavLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getActivityManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getActivityManager().removeActivity(this);
	}
	
	/**
	 * JsonResponseHandler 对外接口
	 */
	public JsonResponseHandler mJsonHandler = new JsonResponseHandler() {

		// Each callback only forwards, so subclasses override the ui* hooks rather than the
		// handler itself.
		@Override
		public void OnStart(int eventId) {
			uiStart(eventId);
		}

		@Override
		public void onSuccess(JsonResult jsonResult) {
			uiSuccess(jsonResult);
		}

		@Override
		public void onError(int eventId, String error) {
			uiError(eventId, error);
		}

		@Override
		public void onFinish(int eventId) {
			uiFinish(eventId);
		}
	};

	/**
	 * 补充定义事件Start
	 */
	public void uiStart(int eventId) {
	}

	/**
	 * 补充定义事件Success
	 */
	public void uiSuccess(JsonResult jr) {
		// A non-zero result shows the server's resultNote, while zero is silent; subclasses that
		// override this lose the toast unless they call super.
		if (jr.result != 0) {
			Toast.makeText(this, jr.resultNote, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 补充定义事件Error
	 */
	public void uiError(int eventId, String error) {
		// Dismisses any visible progress HUD before showing the error text.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	/**
	 * 补充定义事件Finish
	 */
	public void uiFinish(int eventId) {

	}


	public BaseFragmentActivity setNavTitle(String title) {
		// The title is set only when the screen has a navlayout; the method returns this either
		// way so calls can be chained.
		mNavLayout = findViewById(R.id.navlayout);
		// 尝试性保护
		if(mNavLayout != null)
		{
			TextView tx_title = (TextView)findViewById(R.id.navtitle);
			tx_title.setText(title);
		}
		return this;
	}


	public BaseFragmentActivity showNavLeftButton(int stringId) {
		Button btn = getNavLeftButton();
		btn.setVisibility(View.VISIBLE);
		// The left button is shown and behaves like the system back key.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		return this;
	}


	public Button getNavRightButton() {
		return (Button)findViewById(R.id.nav_btnright);
	}

	public Button getNavLeftButton() {
		return (Button)findViewById(R.id.nav_btnleft);
	}

}
