package com.brarano.parking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.widget.ProgressWebView;

/**
 * Shows the page of a tapped home-screen ad (extra "url").
 */
public class ADActivity extends BaseActivity implements View.OnClickListener {
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        ((TextView) findViewById(R.id.title)).setText("活动详情");
        TextView tvBack = (TextView) findViewById(R.id.tvback);
        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
