/*
 * Collects a bank card number and user name, requires the agreement checkbox, asks the server for
 * the card's bank and type, and then opens SignContractNewNextActivity with everything gathered.
 * btnNext sends the RSA-encrypted card number through MyHttp, tagged GET_BANKCARD_TYPE, and the
 * handler receives the JSON reply on the UI thread. On a known bank it starts the next screen with
 * request code 1; otherwise it shows the server's message. onActivityResult turns that screen's
 * result into this screen's own "pay_result" result, and the back paths report "用户取消".
 */
package com.brarano.parking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.Rsa;
import com.brarano.parking.widget.DialogLoading;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SignContractNewActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvUserAgree;
	/**
	 * Filled by the handler from the server reply and reused both in the bundle sent forward and
	 * in the success result.
	 */
	private String bankCardType,bankName;
	private CheckBox cbIsAgree;
	private Button btnBankList;
	private EditText etBankCard,etUserName;
	/**
	 * Copied from the extras. from picks which activity class the success or cancel result Intent
	 * names in onActivityResult.
	 */
	private String platenum,act="",from,limitamount;

	/**
	 * Shown when the card lookup starts; the handler dismisses it on both its normal and exception
	 * paths.
	 */
	DialogLoading loadingDialog;
	private MyHttp myHttp = new MyHttp(this);
	private MyJson myJson = new MyJson(this);
	/**
	 * Message what value linking the card-type request to its case in the handler.
	 */
	private static final int GET_BANKCARD_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_contract_new);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			platenum = bundle.getString("platenum");
			act = bundle.getString("act");
			from = bundle.getString("from");
			limitamount = bundle.getString("limitamount");
		}
		// Created before any click can show it.
		loadingDialog = new DialogLoading(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(act);
		TextView tvback = (TextView) findViewById(R.id.tvback);
		ImageView back_image = (ImageView)findViewById(R.id.back_image);
		tvback.setVisibility(View.VISIBLE);		
		back_image.setVisibility(View.VISIBLE);
		tvback.setOnClickListener(this);
		back_image.setOnClickListener(this);

		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		tvUserAgree = (TextView)findViewById(R.id.tvUserAgree);
		etBankCard = (EditText)findViewById(R.id.etBankCard);
		etUserName = (EditText)findViewById(R.id.etUserName);
		btnBankList = (Button) findViewById(R.id.btnBankList);
		cbIsAgree = (CheckBox)findViewById(R.id.cbIsAgree);
		btnBankList.setOnClickListener(this);
		tvUserAgree.setOnClickListener(this);
		tvUserAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		etBankCard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cbIsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}

	/**
	 * Hides the soft keyboard for the given window; a null token does nothing.
	 */
	private void hideKeyboard(IBinder token) {  
		if (token != null) {  
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without a result (e.g. back pressed) delivers no data
		if (data == null) {
			return;
		}
		// Only request code 1 is handled. In that case the activity always finishes, and a
		// pay_result other than the two handled values finishes it without setting a result.
		String payinfo = data.getStringExtra("pay_result");
		switch(requestCode){
		case 1 : 
			if(payinfo.equals("签约成功")){
				// A success result carries bankName and bankCardType from this screen's lookup,
				// plus the card details and limitamount returned by the next screen.
				if(from.equals("info")){
					setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarInfo2Activity.class).putExtra("pay_result", "签约成功").putExtra("bankName", bankName).putExtra("bankCardType", bankCardType).putExtra("cardnum", data.getStringExtra("cardnum")).putExtra("card_logo", data.getStringExtra("card_logo")).putExtra("card_back", data.getStringExtra("card_back")).putExtra("card_font_color", data.getStringExtra("card_font_color")).putExtra("limitamount", data.getStringExtra("limitamount")));
				}else{
					setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarAdd2Activity.class).putExtra("pay_result", "签约成功").putExtra("bankName", bankName).putExtra("bankCardType", bankCardType).putExtra("cardnum", data.getStringExtra("cardnum")).putExtra("card_logo", data.getStringExtra("card_logo")).putExtra("card_back", data.getStringExtra("card_back")).putExtra("card_font_color", data.getStringExtra("card_font_color")).putExtra("limitamount", data.getStringExtra("limitamount")));
				}
			}else if(payinfo.equals("用户取消")){
				if(from.equals("info")){
					setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarInfo2Activity.class).putExtra("pay_result", "用户取消"));
				}else{
					setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarAdd2Activity.class).putExtra("pay_result", "用户取消"));
				}
			}
			finish();
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may start activities
	 * and show toasts.
	 */
	private Handler handler = new Handler() {
		// Kept across messages, so a message with a null obj reuses the previous reply.
		JSONObject result = null;
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj != null){
					result = (JSONObject) msg.obj;
				}
			} catch (Exception e) {
			}
			switch (msg.what) {
			case GET_BANKCARD_TYPE:
				try{
					// The array holds the bank name at index 0, the card type at 1, and at index 2
					// the message shown when the name is "not found".
					String[] bankInfo = myJson.getBankCardInfo(result);
					bankName = bankInfo[0];
					bankCardType = bankInfo[1];
					if(!bankName.equals("not found")){
						Bundle carinfo = new Bundle();
						carinfo.putString("platenum", platenum);
						carinfo.putString("bankName", bankName);
						carinfo.putString("bankCardType", bankCardType);
						// User name and card number are forwarded as typed; only the card number
						// was sent to the server.
						carinfo.putString("userName", etUserName.getText().toString());
						carinfo.putString("bankCard", etBankCard.getText().toString());
						carinfo.putString("act", act);
						carinfo.putString("from", from);
						carinfo.putString("limitamount",limitamount);
						// Request code 1 matches the only case onActivityResult handles.
						startActivityForResult(new Intent().setClass(getBaseContext(), SignContractNewNextActivity.class).putExtras(carinfo), 1);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}else{
						Toast.makeText(SignContractNewActivity.this, bankInfo[2].toString(), Toast.LENGTH_SHORT).show();
					}
					loadingDialog.dismiss();
				}catch(Exception ex){loadingDialog.dismiss();}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		RequestParams requestParams = null;
		switch (v.getId()) {
		case R.id.back_image:
			// Unlike onActivityResult, the back paths always name CarInfo2Activity, whatever from
			// holds.
			setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarInfo2Activity.class).putExtra("pay_result", "用户取消"));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.tvback:
			setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarInfo2Activity.class).putExtra("pay_result", "用户取消"));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btnNext:
			try{
				// The card lookup is only sent after the agreement box is checked; otherwise a
				// toast asks for it.
				if(cbIsAgree.isChecked()){
					loadingDialog.show();
					hideKeyboard(etBankCard.getWindowToken());

					requestParams = new RequestParams();
					// The card number is RSA-encrypted with the public key and trimmed before it
					// is added as "cardnum".
					requestParams.add("cardnum", Rsa.encryptByPublic(etBankCard.getText().toString()).trim());
					myHttp.getJsonByPost(handler, GET_BANKCARD_TYPE, "unionpay_bind.php?act=gettype", requestParams, 10000,true);
				}else{
					Toast.makeText(this, "请勾选代扣服务协议", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception ex){}
			break;
		case R.id.tvUserAgree:
			// Logs an analytics event, then opens the agreement screen.
			MobclickAgent.onEvent(mContext, "unionsignAgreement");
			startActivity(new Intent().setClass(this,UnionPayAgreementActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);	
			break;
		case R.id.btnBankList:
			// Logs an analytics event, then opens the list of supported banks.
			MobclickAgent.onEvent(mContext, "supportSignBank");
			startActivity(new Intent().setClass(this,BankSupportListActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);	
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key with the same cancel result and animation as the back views.
			setResult(RESULT_OK, new Intent(SignContractNewActivity.this,CarInfo2Activity.class).putExtra("pay_result", "用户取消"));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
