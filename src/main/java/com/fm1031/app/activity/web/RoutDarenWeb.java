/*
 * Shows the ranking page in an embedded WebView, loading a fixed server address when initData
 * runs.
 */
package com.fm1031.app.activity.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;

/**
 * 路况达人排行
 */
public class RoutDarenWeb extends MyActivity {
    public static final String TAG = "RoutDarenWeb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_routdarenweb_v);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("达人排行");
        WebView webView = (WebView) findViewById(R.id.daren_wv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://api.carfriends.example:81/v33/Road/rankingPage");
    }
}
