package com.brarano.parking;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.widget.ProgressWebView;

/**
 * Shows the page of a tapped home-screen ad (extra "url").
 */
public class ADActivity extends BaseActivity {
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initTitle("活动详情");

        webView = (ProgressWebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
