/*
 * Shows the help forum in a progress web view with JavaScript enabled and a plain WebViewClient,
 * so links open inside the view. The back key steps back through the page history first. It closes
 * the screen with the slide transition only once that history is empty, while the header back
 * controls close the screen at once.
 */
package com.brarano.parking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.widget.ProgressWebView;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_contract);
		((TextView) findViewById(R.id.title)).setText("帮助");
		TextView tvBack = (TextView) findViewById(R.id.tvback);
		ImageView back_image = (ImageView) findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);

		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.loadUrl("http://forum.example/forum.php?mod=forumdisplay&fid=2");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
	}
	@Override
	public void onBackPressed() {
		// With no super call, this never finishes the activity; closing on an empty history
		// happens in onKeyDown.
		if(webview.canGoBack()){
			webview.goBack();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the web view after the activity's own teardown.
		webview.destroy();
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
	  // With web history the key goes on to onBackPressed, which steps back in the page.
	  if (keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack()) {  
	    finish();  
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);	
	    return true;  
	  }  
	  return super.onKeyDown(keyCode, event);  
	} 
}
