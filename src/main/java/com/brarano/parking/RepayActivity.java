/*
 * Shows one unpaid parking record, passed in as the "rePayInfo" extra, and lets the user settle
 * it. Tapping the pay button shows a loading dialog and requests mypay.php with the record's
 * unpayid and plate number; the JSON reply arrives in the handler as DO_REPAY. An act value of 1
 * toasts the reply's tips, returns RESULT_OK and closes the screen. Any other value shows the tips
 * in an ErrorPopupWindow centred on the root view.
 */
package com.brarano.parking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.RePay;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.ErrorPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field because ErrorPopupWindow needs an anchor view to be shown against.
	 */
	private View viewShow;
	private Button rlpay;
	/**
	 * Every label and the request URL are filled from this record.
	 */
	RePay rePay;

	private static final int DO_REPAY = 0;
	private MyJson myJson = new MyJson(RepayActivity.this);
	private MyHttp myHttp = new MyHttp(RepayActivity.this);
	private ErrorPopupWindow errorPopupWindow;
	DialogLoading loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewShow = LayoutInflater.from(this).inflate(R.layout.activity_repay, null);
		setContentView(viewShow);
		loadingDialog = new DialogLoading(RepayActivity.this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The labels below read rePay right away, so the caller must pass "rePayInfo".
			rePay = (RePay) bundle.getSerializable("rePayInfo");
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("补缴");
		final TextView tvBack = (TextView) findViewById(R.id.tvback);
		ImageView back_image = (ImageView) findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		TextView tvLicence = (TextView) findViewById(R.id.tvLicence);
		tvLicence.setText(rePay.get_platenum());
		TextView tvParkName = (TextView) findViewById(R.id.tvParkName);
		tvParkName.setText(rePay.get_parkname());
		TextView tvDate = (TextView) findViewById(R.id.tvDate);
		tvDate.setText("开始停车时间:" + rePay.get_entertime());
		TextView tvTiming = (TextView) findViewById(R.id.tvTiming);
		tvTiming.setText(rePay.get_parklong());
		rlpay = (Button) findViewById(R.id.rlpay);
		rlpay.setOnClickListener(this);
		// The pay button's label is the record's total fee.
		rlpay.setText(rePay.get_totalfee());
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

			case R.id.rlpay:
				loadingDialog.show();
				// Built from the record, e.g. unpayid 5 and plate X give a query ending in
				// "&unpayid=5&platenum=X".
				String rePayStr = "mypay.php?act=repay&version=2.1&unpayid=" + rePay.get_unpayid() + "&platenum="
						+ rePay.get_platenum();
				// 7000 and true are handed to MyHttp; the reply comes back to handler under
				// DO_REPAY.
				myHttp.getJson(handler, DO_REPAY, rePayStr, 7000, true);
				break;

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
				case DO_REPAY:
					try {
						// The reply must hold an integer "act" and a string "tips"; a missing key
						// throws JSONException, which is handled below.
						if (result.getInt("act") == 1) {
							Toast.makeText(RepayActivity.this, result.getString("tips"),
									Toast.LENGTH_SHORT).show();
							// The intent only carries result data back to the caller; setResult
							// does not start MainActivity.
							setResult(RESULT_OK, new Intent(RepayActivity.this, MainActivity.class));
							finish();
						} else {
							errorPopupWindow = new ErrorPopupWindow(RepayActivity.this,
									result.getString("tips"));
							errorPopupWindow.showAtLocation(viewShow, Gravity.CENTER, 0, 0);
						}
						// The dialog is dismissed after either outcome and again in the catch
						// block, so a JSON error does not leave it showing.
						loadingDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Toast.makeText(RepayActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
}
