/*
 * Shows a web page in an MWebView, using the launching intent's "title" extra as the title bar
 * text and its "url" extra as the address.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.os.Bundle;

import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.MWebView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;

public class WebViewActivity extends BaseFragmentActivity {
    MWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TitleBarView titleBarView = TitleBarView.initfromForceAttachBack(this);
        titleBarView.setTitleStr(getIntent().getStringExtra("title"));
        mWebView = (MWebView) findViewById(R.id.MWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
        mWebView.getWebView().getSettings().setUseWideViewPort(true);
    }

    @Override
    protected void onDestroy() {
        // The inner WebView is destroyed before the activity's own teardown runs in
        // super.onDestroy().
        mWebView.getWebView().destroy();
        super.onDestroy();
    }
}
