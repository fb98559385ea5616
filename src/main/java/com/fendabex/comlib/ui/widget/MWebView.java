/*
 * A FrameLayout that creates one WebView filling it; giving that WebView a plain WebViewClient
 * keeps tapped links loading inside it instead of opening another app.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** 包一个在本视图内打开链接的 WebView */
public class MWebView extends FrameLayout {
	private final WebView mWebView;

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new WebView(context);
		mWebView.setWebViewClient(new WebViewClient());
		addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
