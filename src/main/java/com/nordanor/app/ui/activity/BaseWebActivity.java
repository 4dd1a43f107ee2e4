/*
 * Shared WebView setup for screens that extend BaseActivity. A subclass calls initWebView after
 * setting its layout, then loads pages through the returned view or mWebView.
 */
package com.nordanor.app.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the screens that show a web page under the nav bar.
 */
public class BaseWebActivity extends BaseActivity {
	protected WebView mWebView;

	/**
	 * Returns the WebView of the content layout: viewId is that WebView, or a container that gets
	 * one filling it. Pages open inside the view, with JavaScript on.
	 */
	public WebView initWebView(int viewId) {
		// The layout must be set before this call, because the id is looked up in it.
		View view = findViewById(viewId);
		if (view instanceof WebView) {
			mWebView = (WebView) view;
		} else {
			// If the id does not name a WebView, it must name a ViewGroup, or the cast throws.
			mWebView = new WebView(this);
			((ViewGroup) view).addView(mWebView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		return mWebView;
	}

}
