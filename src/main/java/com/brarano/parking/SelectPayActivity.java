/*
 * Confirms a parking payment by showing the amount, the coupon discount and their difference, then
 * starts a UnionPay payment with a trade number fetched from mypay.php. The UnionPay result comes
 * back through onActivityResult and is passed to the caller as a "pay_result" extra before the
 * screen closes. A background thread waits 300 ms and posts message 88, so a reminder dialog
 * appears after the layout is up. The dialog keeps appearing until the user picks its cancel
 * option, which stores isFirstRun as false.
 */
package com.brarano.parking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.widget.DialogLoading;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class SelectPayActivity extends BaseActivity implements View.OnClickListener {

	private View viewShow;
	private Button btnPay;
	private String platenum;

	private TextView tvCouponMoney;
	private TextView tvMoney;
	private String couponMoney;
	private String money;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;

	private static final int GET_PAY_INFO = 1;
	private static final int UPPAY = 2;
	private static final int REFRESH = 0;
	private static final int USE_COUPON = 3;
	private static final int GET_PAY_INFO_FRESH = 4;

	private MyJson myJson = new MyJson(SelectPayActivity.this);
	private MyHttp myHttp = new MyHttp(SelectPayActivity.this);
	DialogLoading loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ini();
		// The sleep runs off the main thread; the message goes to handler, which runs the dialog
		// code on the thread that created it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 88;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void ini() {
		viewShow = LayoutInflater.from(this).inflate(R.layout.activity_select_pay, null);
		setContentView(viewShow);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("付款");
		final TextView tvBack = (TextView) findViewById(R.id.tvback);
		ImageView back_image = (ImageView) findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		loadingDialog = new DialogLoading(SelectPayActivity.this);

		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvCouponMoney = (TextView) findViewById(R.id.tvCouponMoney);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Missing amounts default to "0" so the subtraction below can parse them; the coupon
			// is read under the key "counpmoney", which the sender must match.
			money = bundle.getString("money") == null ? "0" : bundle.getString("money");
			couponMoney = bundle.getString("counpmoney") == null ? "0" : bundle.getString("counpmoney");
			platenum = bundle.getString("platenum");

			// "#.00" always prints two decimals: money "12.5" minus coupon "2" gives "10.50",
			// while values under one lose the leading zero, so 0.5 prints ".50".
			DecimalFormat df = new DecimalFormat("#.00");
			tvMoney.setText(money + "元");
			tvCouponMoney.setText(couponMoney + "元");
			// Both strings must be numeric; a non-numeric value throws NumberFormatException here.
			btnPay.setText(
					"确认支付" + df.format(Double.parseDouble(money) - Double.parseDouble(couponMoney)) + "元");
		}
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
			case R.id.btnPay:
				// The handler's UPPAY case closes this dialog once the reply arrives.
				loadingDialog.show();
				MobclickAgent.onEvent(mContext, "unnionPay");
				// Only the plate number goes into the request; the reply reaches handler as UPPAY.
				myHttp.getJson(handler, UPPAY, "mypay.php?act=pay&version=2.0&platenum=" + platenum, 3000,
						true);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// requestCode is not checked, so any returned result that carries data is treated as the
		// payment outcome.
		if (data != null) {
			// The value is matched case-insensitively and forwarded in lower case under the same
			// key; any other value closes the screen without setting a result.
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				setResult(RESULT_OK, new Intent(this, Pay2Activity.class).putExtra("pay_result", "success"));
			} else if (str.equalsIgnoreCase("fail")) {
				setResult(RESULT_OK, new Intent(this, Pay2Activity.class).putExtra("pay_result", "fail"));
			} else if (str.equalsIgnoreCase("cancel")) {
				setResult(RESULT_OK, new Intent(this, Pay2Activity.class).putExtra("pay_result", "cancel"));
			}
			finish();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject result = null;
			if (msg.obj != null) { 
				result = (JSONObject) msg.obj; 
			}
			switch (msg.what) {
			case UPPAY:
				// doUnionPay pulls the trade number out of the reply; when it is empty, no payment
				// screen is started.
				String tn = myJson.doUnionPay(result);
				loadingDialog.dismiss();
				if (!"".equals(tn)) {
					try {
						// Any exception from launching the payment is shown as a toast instead of
						// crashing the screen.
						UPPayAssistEx.startPay(SelectPayActivity.this, null, null, tn, "00");
					} catch (Exception err) {
						Toast.makeText(SelectPayActivity.this, err.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// Posted by the delayed thread started in onCreate.
			case 88:
				SharedPreferences preferences = getSharedPreferences("share", Context.MODE_PRIVATE);
				// Defaults to true, so a fresh install sees the reminder.
				boolean isFirstRun = preferences.getBoolean("isFirstRun", true);
				final SharedPreferences.Editor editor = preferences.edit();
				if (isFirstRun) {
					new SweetAlertDialog(SelectPayActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请您在离场前5分钟完成支付！")
							.setContentText("以免扣费失败，谢谢您的配合").setCancelText("不再提醒").setConfirmText("我知道了")
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									// Only this cancel button clears the flag, so closing the
									// dialog any other way leaves it set and the reminder returns
									// on the next visit.
									editor.putBoolean("isFirstRun", false);
									editor.commit();
								}
							}).show();
				}
				break;
			default:
				break;
			}

		}
	};
}
