/*
 * Shows a remote bank page for signing ("签约") or cancelling ("解约") an agreement in a WebView, and
 * reports the outcome to the activity that started it through a "pay_result" extra. onCreate reads
 * the plate number and act from the intent, then init enables JavaScript, registers
 * InJavaScriptLocalObj and loads a first URL signed with an MD5 MAC. When that page finishes, the
 * inline WebViewClient loads a bill page carrying the plate number, only once because of isload.
 * After every finished page it passes the HTML to showSource, which finishes with a success result
 * when it finds the success heading. The back key, back arrow and back text each finish with
 * "用户取消".
 */
package com.brarano.parking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignContractActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in init, which onCreate calls, so onBackPressed and onDestroy rely on onCreate
	 * having completed.
	 */
	private ProgressWebView webview;
	private String platenum;
	/**
	 * Chooses the URL pair; any value other than "签约" or "解约" leaves the first URL empty.
	 */
	private String act = "";
	/**
	 * Stays false until the bill page request has been issued, so that later page loads do not
	 * request it again.
	 */
	private boolean isload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_contract);

		// Without extras, act keeps "" and platenum stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			platenum = bundle.getString("platenum");
			act = bundle.getString("act");
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("示例泊车"+act);
		TextView tvback = (TextView) findViewById(R.id.tvback);
		ImageView back_image = (ImageView) findViewById(R.id.back_image);
		tvback.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvback.setOnClickListener(this);
		back_image.setOnClickListener(this);
		init(act);
	}

	@Override
	public void onBackPressed() {
		// Steps back in the WebView's own history when it can; otherwise the activity stays open.
		if (webview.canGoBack()) {
			webview.goBack();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView after the activity's own teardown.
		webview.destroy();
	}

	/**
	 * Turns on JavaScript and registers the bridge as "local_obj" before any load, because the
	 * script injected in onPageFinished calls window.local_obj.showSource; it then builds and
	 * loads the first URL for act.
	 */
	@SuppressLint("JavascriptInterface")
	private void init(String act) {
		webview = (ProgressWebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");
		String url = "";
		// A single Date feeds both stamps, so DATE, TIME and the MAC input describe the same
		// instant; a time of 09:05:07 gives "TIME=090507".
		Date now = new Date();
		// The "DATE=" and "TIME=" prefixes are part of the strings, so the same text goes into the
		// query and into the MAC input.
		String date = "DATE="+new SimpleDateFormat("yyyyMMdd").format(now);
		String time = "TIME="+new SimpleDateFormat("HHmmss").format(now);
		// The two URLs differ only in BILL_MERCHANT (205011 versus 205012). Both MACs hash the
		// same input: the merchant fields joined without separators, then date, time and a
		// trailing key constant.
		if(act.equals("签约")){
			url = "https://life.ccb.com/tran/WCCMainPlatV5?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainPlatV5&TXCODE=520100&MERCHANTID=MERCHANT_ID_PLACEHOLDER&BRANCHID=331000000&MER_CHANNEL=0&"+date+"&"+time+"&PROV_CODE=330000&CITY_CODE=330200&BILL_TYPE=020&BILL_ITEM=05011&BILL_MERCHANT=205011&MAC="+   CommonFunction.MD5("MERCHANTID=MERCHANT_ID_PLACEHOLDERBRANCHID=331000000MER_CHANNEL=0"+date+time+"MAC_KEY_PLACEHOLDER");
		}else if(act.equals("解约")){
			url = "https://life.ccb.com/tran/WCCMainPlatV5?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainPlatV5&TXCODE=520100&MERCHANTID=MERCHANT_ID_PLACEHOLDER&BRANCHID=331000000&MER_CHANNEL=0&"+date+"&"+time+"&PROV_CODE=330000&CITY_CODE=330200&BILL_TYPE=020&BILL_ITEM=05011&BILL_MERCHANT=205012&MAC="+CommonFunction.MD5("MERCHANTID=MERCHANT_ID_PLACEHOLDERBRANCHID=331000000MER_CHANNEL=0"+date+time+"MAC_KEY_PLACEHOLDER");
		}
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
            }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After the first page has loaded, switch once to the bill page for this plate number
				if(isload == false){
					// Here url is the callback parameter, so when act matches neither value the
					// just-finished address is loaded again.
					if(act.equals("签约")){
						try {
							// platenum is URL-decoded before it goes into COMM, so a value passed
							// as "AB%2012" is inserted as "AB 12".
							url = "https://life.ccb.com/tran/WCCMainPlatV5?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainPlatV5&BANK_COD=330000&OPUN_COD=330200&MERCHANT=05011%7C%E4%B8%80%E5%92%BB%E5%81%9C%E8%BD%A6%EF%BC%88%E7%AD%BE%E7%BA%A6%E5%8F%8A%E8%BD%A6%E7%89%8C%E5%8F%B7%E8%BF%BD%E5%8A%A0%EF%BC%89%7C205011%7C0%7C%E6%94%AF%E4%BB%98%E7%9A%84%E4%B8%80%E5%88%86%E9%92%B1%E5%B0%86%E5%9C%A824%E5%B0%8F%E6%97%B6%E5%86%85%E9%80%80%E5%9B%9E%E6%82%A8%E7%9A%84%E7%AD%BE%E7%BA%A6%E8%B4%A6%E6%88%B7%E4%B8%AD%E3%80%82%7C%E8%BD%A6%E7%89%8C%E5%8F%B7%7C%7C0%7C%7C%7C0%7C%7C331000000%7C%7C%7C%7C%7C1111111111%7C211210%7C11&SJ_CONTENT=&SEQUENCE_CODE=&COMM="+URLDecoder.decode(platenum,"UTF-8")+"&RE1CON=&RE2CON=&CERTNO=&CUSTNO=&CUSTNAME=&SEQUENCE_NAME=%E8%AF%B7%E9%80%89%E6%8B%A9%E7%BC%B4%E8%B4%B9%E6%9C%9F%E6%AC%A1&REMARK1=&REMARK2=&PAGE1=&PAGE2=&TYPE1=0&DETAIL_FLAG=1111111111&TYPE2=0&BILL_NAME=%E8%BD%A6%E7%89%8C%E5%8F%B7&BILL_COMM=%E6%94%AF%E4%BB%98%E7%9A%84%E4%B8%80%E5%88%86%E9%92%B1%E5%B0%86%E5%9C%A824%E5%B0%8F%E6%97%B6%E5%86%85%E9%80%80%E5%9B%9E%E6%82%A8%E7%9A%84%E7%AD%BE%E7%BA%A6%E8%B4%A6%E6%88%B7%E4%B8%AD%E3%80%82&BILL_FLAG=0&TXCODE=WX1104&BILL_ITEM=05011&OPUN_NAME=%E5%AE%81%E6%B3%A2%E5%B8%82&BANK_NAME=%E6%B5%99%E6%B1%9F%E7%9C%81&BIll_MERCHANT=205011&MERCHANT_NAME=%E4%B8%80%E5%92%BB%E5%81%9C%E8%BD%A6%EF%BC%88%E7%AD%BE%E7%BA%A6%E5%8F%8A%E8%BD%A6%E7%89%8C%E5%8F%B7%E8%BF%BD%E5%8A%A0%EF%BC%89&AMT_FLAG=&CUST_FALG=&BIll_CODE=211210&BILL_TYPE=020&BRAN_NO=331000000&PAY_TYPE=11&CTPPARAM=&BEGIN_TIME=&END_TIME=&HOLIDAY_BEGIN_TIME=&HOLIDAY_END_TIME=&flag1=&flag2=&flag3=&flag4=";
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is a charset every Java platform must support, so this branch
							// is not expected to run; url would keep the finished page's address.
							e.printStackTrace();
						}
					}else if(act.equals("解约")){
						try {
							url = "https://life.ccb.com/tran/WCCMainPlatV5?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainPlatV5&BANK_COD=330000&OPUN_COD=330200&MERCHANT=05011%7C%E4%B8%80%E5%92%BB%E5%81%9C%E8%BD%A6%EF%BC%88%E8%A7%A3%E7%BA%A6%EF%BC%89%7C205012%7C0%7C%7C%E8%BD%A6%E7%89%8C%E5%8F%B7%7C%7C0%7C%7C%7C0%7C%7C331000000%7C%7C%7C%7C%7C1111111111%7C211210%7C11&SJ_CONTENT=&SEQUENCE_CODE=&COMM="+URLDecoder.decode(platenum,"UTF-8")+"&RE1CON=&RE2CON=&CERTNO=&CUSTNO=&CUSTNAME=&SEQUENCE_NAME=%E8%AF%B7%E9%80%89%E6%8B%A9%E7%BC%B4%E8%B4%B9%E6%9C%9F%E6%AC%A1&REMARK1=&REMARK2=&PAGE1=&PAGE2=&TYPE1=0&DETAIL_FLAG=1111111111&TYPE2=0&BILL_NAME=%E8%BD%A6%E7%89%8C%E5%8F%B7&BILL_COMM=&BILL_FLAG=0&TXCODE=WX1104&BILL_ITEM=05011&OPUN_NAME=%E5%AE%81%E6%B3%A2%E5%B8%82&BANK_NAME=%E6%B5%99%E6%B1%9F%E7%9C%81&BIll_MERCHANT=205012&MERCHANT_NAME=%E4%B8%80%E5%92%BB%E5%81%9C%E8%BD%A6%EF%BC%88%E8%A7%A3%E7%BA%A6%EF%BC%89&AMT_FLAG=&CUST_FALG=&BIll_CODE=211210&BILL_TYPE=020&BRAN_NO=331000000&PAY_TYPE=11&CTPPARAM=&BEGIN_TIME=&END_TIME=&HOLIDAY_BEGIN_TIME=&HOLIDAY_END_TIME=&flag1=&flag2=&flag3=&flag4=";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					webview.loadUrl(url);
					// Set after the load is issued, so the bill page's own onPageFinished skips
					// this block and only injects the source script.
					isload = true;
				}
				// Hand the page source to the JavaScript bridge to detect the result
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both back views behave the same way: a cancel result, finish, then the slide-out
		// animation.
		switch (v.getId()) {
		case R.id.back_image:
			// setResult returns this Intent to the caller, which reads its pay_result extra.
			setResult(RESULT_OK, new Intent(SignContractActivity.this,CarInfoActivity.class).putExtra("pay_result", "用户取消"));
			finish();
			// Called right after finish, so the exit uses these animations.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.tvback:
			setResult(RESULT_OK, new Intent(SignContractActivity.this,CarInfoActivity.class).putExtra("pay_result", "用户取消"));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns true, so it always cancels and closes, even when the
		// WebView has history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent(SignContractActivity.this,CarInfoActivity.class).putExtra("pay_result", "用户取消"));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Bridge object exposed to page JavaScript as local_obj; its annotated method is called from
	 * the injected script with the page's inner HTML.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.i("HTML",html);
			// Nothing happens unless the success heading is present. "签约" is checked before "解约",
			// so a page containing both reports "签约成功", and a page containing neither leaves the
			// activity open.
			if(html.contains("<h2>缴费成功</h2>")){
				if(html.contains("签约")){
					setResult(RESULT_OK, new Intent(SignContractActivity.this,CarInfoActivity.class).putExtra("pay_result", "签约成功"));
					finish();
				}else if(html.contains("解约")){
					setResult(RESULT_OK, new Intent(SignContractActivity.this,CarInfoActivity.class).putExtra("pay_result", "解约成功"));
					finish();
				}
			}
		}
	}

	/**
	 * Variant client that keeps links inside the WebView and runs the source-injection script
	 * after each page, logging both callbacks, without the one-time bill-page load.
	 */
	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WebView", "onPageFinished ");
			// Injects the script before calling super, passing the HTML wrapped in head tags, the
			// same as the inline client.
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}
	}

}
