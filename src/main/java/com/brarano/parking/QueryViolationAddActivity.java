/*
 * Collects a 17-character carvin for the plate number passed in the intent and sends it to the
 * violation query. On a parsed reply it hands the results to QueryViolationRecordActivity and
 * closes itself. The text watcher forces upper case and hides the keyboard once 17 characters are
 * typed, and the search button sends only at that length. On success it also sets this screen's
 * result so the carvin goes back to its caller.
 */
package com.brarano.parking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.QueryViolationInfoRecord;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.ImageDemoPopupWindow;

import java.util.ArrayList;

import org.json.JSONObject;

public class QueryViolationAddActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int GET_QUERY_VIOLATION = 1;

	private TextView tvBack;
	private ImageView back_image;
	private ImageView ivDemo;
	private EditText etCarvin;
	private Button btnSearch;
	private View mainView;

	private MyJson myJson = new MyJson(this);
	private MyHttp myHttp = new MyHttp(this);

	private ArrayList<QueryViolationInfoRecord> mDataSource = null;
	private Object[] objects;
	private String platenum;
	private ImageDemoPopupWindow imageDemoPopupWindow;
	DialogLoading dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = LayoutInflater.from(QueryViolationAddActivity.this).inflate(
				R.layout.activity_query_violation_add, null);
		setContentView(mainView);

		ini();
	}

	void ini() {
		// The demo popup and the loading dialog are built once here and reused by onClick and the
		// handler.
		imageDemoPopupWindow = new ImageDemoPopupWindow(this, null);

		dialogLoading = new DialogLoading(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			platenum = bundle.getString("platenum");
		}
		((TextView) findViewById(R.id.tvPlatenum)).setText(platenum);
		((TextView) findViewById(R.id.title)).setText("违章查询");
		tvBack = (TextView) findViewById(R.id.tvback);
		back_image = (ImageView) findViewById(R.id.back_image);
		ivDemo = (ImageView) findViewById(R.id.ivDemo);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		ivDemo.setOnClickListener(this);

		etCarvin = (EditText) findViewById(R.id.etCarvin);

		etCarvin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText fires this watcher again, so the watcher is detached around the rewrite
				// to stop it recursing; typing a gives A, with the cursor back at the end.
				etCarvin.removeTextChangedListener(this);
				etCarvin.setText(s.toString().toUpperCase());// 转换为大写
				etCarvin.setSelection(s.toString().length());// 光标到尾部
				etCarvin.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// At exactly 17 characters, the length onClick accepts, the keyboard is hidden;
				// the empty catch ignores any failure to get the service or hide the keyboard.
				if (etCarvin.length() == 17) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etCarvin.getWindowToken(),
								0);
					} catch (Exception e) {
					}
				}
			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = null;
			if (msg.obj != null) {
				jsonObject = (JSONObject) msg.obj;
			}
			// Every reply to the search, a failure (99) too, ends its loading dialog.
			dialogLoading.dismiss();
			switch (msg.what) {

			case GET_QUERY_VIOLATION:
				mDataSource = new ArrayList<QueryViolationInfoRecord>();
				objects = myJson.getQueryViolationRecord(jsonObject);
				// A non-null parse result is enough to move on; its slot 1 goes out as the "list"
				// extra next to platenum and carvin.
				if (objects != null) {
					Intent intent = new Intent(QueryViolationAddActivity.this,
							MainActivity.class);
					intent.putExtra("carvin", etCarvin.getText().toString());
					// The result is set before finish, so the caller receives the carvin once this
					// screen closes.
					setResult(RESULT_OK, intent);
					mDataSource = (ArrayList<QueryViolationInfoRecord>) objects[1];
					Bundle bundle = new Bundle();
					bundle.putString("platenum", platenum);
					bundle.putString("carvin", etCarvin.getText().toString());
					bundle.putSerializable("list",
							(ArrayList<QueryViolationInfoRecord>) objects[1]);
					startActivity(new Intent().setClass(QueryViolationAddActivity.this,
							QueryViolationRecordActivity.class).putExtras(
							bundle));
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);

					// Finishing removes this form from the back stack, so going back from the
					// record screen skips it.
					finish();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// Only a 17-character entry is sent, appended to the query as typed, in upper case;
			// any other length shows a popup and sends nothing. The dialog is shown after the
			// request has been queued.
			if (etCarvin.length() == 17) {
				myHttp.getJson(handler, GET_QUERY_VIOLATION,
						"violation.php?act=query&platenum=" + platenum
								+ "&carvin=" + etCarvin.getText().toString(),
						3000, true);
				dialogLoading.show();
			} else {
				ConfirmPopupWindow.Show(mainView, QueryViolationAddActivity.this,
						null, "车架号长度有误", false);
			}

			break;
		case R.id.ivDemo:
			// Shows the demo image centred over the whole form.
			imageDemoPopupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
			break;
		case R.id.back_image:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;

		}
	}
}
