/*
 * Sends user feedback: the text typed in etFeedback plus the label of the radio button chosen in
 * myRadioGroup. Submit needs at least five characters. It then hides the keyboard, URL-encodes
 * both values into the request path and passes the reply to handler, which clears the field and
 * thanks the user when act is 1.
 */
package com.brarano.parking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.customcontrls.ui.MyRadioGroup;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back_image;
	private EditText etFeedback;
	private RadioButton rb1, rb2, rb3, rb4, rb5, rb6;
	private MyRadioGroup myRadioGroup;
	private TextView tvBack;
	private static final int FEEDBACK = 1;
	/**
	 * Label of the checked radio button, set by the group listener; if the user never picks one it
	 * stays empty and is sent as an empty type.
	 */
	private String type = "";
	private MyHttp myHttp = new MyHttp(FeedbackActivity.this);
	private MyJson myJson = new MyJson(FeedbackActivity.this);
	private Handler handler = new Handler() {
		// Kept across messages, so a message without obj reuses the previous reply.
		JSONObject result=null;
		public void handleMessage(Message msg) {
			try {
				if(msg.obj!=null)
				 result = (JSONObject) msg.obj;
			} catch (Exception e) {
			}
			switch (msg.what) {
			case FEEDBACK:
				try {
					// A reply whose act is not 1 shows nothing; only a JSONException is logged.
					if(result.getInt("act")==1){
					etFeedback.setText("");
					etFeedback.clearFocus();
					Toast.makeText(FeedbackActivity.this, "感谢您的反馈！",
							Toast.LENGTH_SHORT).show();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.activity_feedback, null);
		setContentView(inflate);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		((TextView)findViewById(R.id.title)).setText("反馈");
		myRadioGroup = (MyRadioGroup) findViewById(R.id.myRadioGroup);
		tvBack=(TextView)findViewById(R.id.tvback);
		back_image=(ImageView)findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(FeedbackActivity.this);
		back_image.setOnClickListener(FeedbackActivity.this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		myRadioGroup
				.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MyRadioGroup group,
							int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						type = rb.getText().toString();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// length() counts characters, so four Chinese characters are rejected and five pass.
			if (etFeedback.length() >= 5) {

				try {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
					imm.hideSoftInputFromWindow(etFeedback.getWindowToken(),0);
				} catch (Exception e) {
				}
				// 对参数编码，避免内容中的特殊字符破坏请求
				String des = etFeedback.getText().toString();
				String feedbackType = type;
				try {
					// Encoding keeps the text from changing the query; a&b becomes a%26b, so an &
					// in the feedback cannot start a new parameter.
					des = URLEncoder.encode(des, "UTF-8");
					feedbackType = URLEncoder.encode(type, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				myHttp.getJson(handler, FEEDBACK,"advice.php?act=add&des="+des+"&type="+feedbackType,3000, true);
			} else
				Toast.makeText(FeedbackActivity.this, "反馈内容不可以少于5个字哦",
						Toast.LENGTH_SHORT).show();
			break;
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

}
