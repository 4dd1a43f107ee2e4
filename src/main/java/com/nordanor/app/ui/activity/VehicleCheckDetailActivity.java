/*
 * Shows a vehicle's real-time condition report as server-supplied HTML in a WebView, with a
 * TextView that takes its place when the request fails. onCreate sets up the views and at once
 * posts an authenticated request for the object id held by MyApplication. The base activity's
 * handler then calls uiSuccess or uiError, and calls uiFinish afterwards. Only one of webView and
 * errorinfo is visible at a time, and each outcome switches between them.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;

public class VehicleCheckDetailActivity extends BaseActivity{
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";	
	private WebView webView;	
	private TextView errorinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehiclecheckdetail);
		setNavTitle("实时车况");
		showNavLeftButton();
		webView=(WebView) findViewById(R.id.webview);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Loads an empty HTML document so the WebView shows nothing until the response arrives.
		webView.loadDataWithBaseURL("", "", mimeType, encoding, "");
		errorinfo=(TextView) findViewById(R.id.errorinfo);
		
		getMyRealTimeDetectHtml(MyApplication.getObjId());
		errorinfo.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
	
	public void getMyRealTimeDetectHtml(String objid){
		// The HUD is kept in the shared base field so uiFinish can dismiss it however the request
		// ends.
		mProgressHUD = ProgressHUD.show(this, false, null);
		String params = PackagePostData.realTimeDetectHtml(objid);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/api", EventId.getRealTimeDetectHtml, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	private void showRealTimeDetectHtml(JsonResult rj){
		errorinfo.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		String webPageInfo;
		try {
			// The page body is the webPage string inside the response detail; if that key is
			// absent the exception is only logged and the WebView keeps its previous content.
			webPageInfo = rj.detail.getString("webPage");
			webView.loadDataWithBaseURL("", webPageInfo, mimeType, encoding, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	}
	private void showError(JsonResult rj){
		errorinfo.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		errorinfo.setText(rj.resultNote);
	}
	private void showError(String error){
		errorinfo.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		errorinfo.setText(error);
	}
	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		switch (jr.eventId) {
		case EventId.getRealTimeDetectHtml:
			if(jr.result==0){
				showRealTimeDetectHtml(jr);
			}else{
				showError(jr);
			}
			break;
		}
	}

	@Override
	public void uiError(int eventId, String errorInfo) {
		showError(errorInfo);
	}

	@Override
	public void uiFinish(int eventId) {
		super.uiFinish(eventId);
		if(mProgressHUD != null){
			mProgressHUD.dismiss();
		}
	}

}
