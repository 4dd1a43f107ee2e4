/*
 * Shows a web page inside the app: the intent's "title" extra becomes the navigation title, and
 * its "url" extra is loaded into the WebView that initWebView sets up.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zhengtong.app.R;

public class InsureWebActivity extends BaseWebActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_web_view);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setNavTitle(title);
		
		WebView webview = initWebView(R.id.weblayout);
		
		String url = intent.getStringExtra("url");
		webview.loadUrl(url);
	}

}
