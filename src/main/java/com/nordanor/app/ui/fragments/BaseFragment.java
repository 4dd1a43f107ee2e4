/*
 * Shared base for the app's fragments: it registers the hosting activity with ActivityStack for
 * the fragment's lifetime, reports resume and pause to MobclickAgent, and routes network callbacks
 * to hooks that subclasses override. Subclasses start a NetWorkThread with mJsonHandler, which
 * forwards each event to uiStart, uiSuccess, uiError or uiFinish. onDestroy cancels the thread and
 * progress dialog left in mNetWorkThread and mProgressHUD.
 */
package com.nordanor.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.nordanor.app.ActivityStack;
import com.nordanor.libs.net.JsonResponseHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;

public class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();
	
	public NetWorkThread mNetWorkThread;
	public ProgressHUD mProgressHUD;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityStack.getActivityManager().addActivity(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cancelNetThread();
		
		ActivityStack.getActivityManager().removeActivity(getActivity());
	}
	
	/**
	 * Only the thread last stored in mNetWorkThread is cancelled, and the progress dialog is
	 * dismissed only when such a thread exists.
	 */
	public void cancelNetThread() {
		if (mNetWorkThread != null) {
			if (mProgressHUD != null) {
				mProgressHUD.dismiss();
			}
			mNetWorkThread.cancelWork();
			System.out.println("last thread cancel.....");
		}
	}
	
	public JsonResponseHandler mJsonHandler = new JsonResponseHandler() {
		
		@Override
		public void OnStart(int eventId) {
			uiStart(eventId);
		}
		
		@Override
		public void onSuccess(final JsonResult jsonresult) {
			uiSuccess(jsonresult);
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
	
	public void uiStart(int eventId) {
		
	}
	
	public void uiSuccess(JsonResult jr) {
		
	}
	
	/**
	 * By default an error is only shown as a toast; a subclass that shows a progress dialog must
	 * dismiss it itself.
	 */
	public void uiError(int eventId, String error) {
		Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
	}
	
	public void uiFinish(int eventId) {
		
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Catches the NullPointerException thrown when the fragment is detached or no view has
		// focus, so the call does nothing then.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
		}
	}
}
