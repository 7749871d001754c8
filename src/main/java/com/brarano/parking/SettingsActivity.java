/*
 * Settings screen with an inline feedback box, a help button, logout and back controls. Tapping
 * btnAdd with at least five characters of text hides the keyboard and sends the text through
 * myHttp. The reply comes back to the handler, which on success clears the box and shows a
 * thank-you toast. The logout path is the same as Settings2Activity's.
 */
package com.brarano.parking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private MyHttp myHttp = new MyHttp(this);
    private MyJson myJson = new MyJson(this);
    private static final int FEEDBACK = 1;
    private ImageView back_image;
    private TextView tvBack;
    private EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        etFeedback = (EditText) findViewById(R.id.etFeedback);
        ((TextView) findViewById(R.id.title)).setText("设置");
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);
        this.findViewById(R.id.btnAdd).setOnClickListener(this);
        this.findViewById(R.id.btnAppIntroduce).setOnClickListener(this);
        this.findViewById(R.id.btnExit).setOnClickListener(this);
    }


    /**
     * Created on the main thread when the activity is constructed, so its messages run there.
     * result is a field and keeps the last JSONObject received; an obj that fails the cast is
     * ignored and the old value stays.
     */
    private Handler handler = new Handler() {
        JSONObject result = null;

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null) {
                    result = (JSONObject) msg.obj;
                }
            } catch (Exception e) {

            }
            switch (msg.what) {
                case FEEDBACK:
                    try {
                        // Success is "act" == 1: the box is emptied and loses focus so the
                        // keyboard does not return. Any other value leaves the text, so the user
                        // can resend. A JSONException is only logged.
                        if (result.getInt("act") == 1) {
                            etFeedback.setText("");
                            etFeedback.clearFocus();
                            Toast.makeText(SettingsActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // length() counts every character in the box, spaces included: four characters
                // shows the "at least 5" toast, and five sends the request.
                if (etFeedback.length() >= 5) {
                    try {
                        // Hiding the keyboard is best effort; any exception is swallowed so the
                        // request is still sent.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // The text goes into the query URL-encoded. The reply comes back to handler
                    // with what == FEEDBACK.
                    try {
                        // UTF-8 support is required of every Java runtime, so the catch does not
                        // run in practice; if it did, nothing would be sent and no message shown.
                        myHttp.getJson(handler, FEEDBACK, "advice.php?act=add&des=" + URLEncoder.encode(etFeedback.getText().toString(), "UTF-8"), 3000, true);
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "反馈内容不可以少于5个字哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnAppIntroduce:
                // Opens the help screen with the same forward slide used by the other settings
                // screens.
                startActivity(new Intent().setClass(SettingsActivity.this, HelpActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.btnExit:
                // Same logout sequence as Settings2Activity: sign off, blank the cookie, go to
                // login and close.
                MobclickAgent.onProfileSignOff();
                Constant.Cookie = "";
                startActivity(new Intent().setClass(SettingsActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                this.finish();
                break;
            case R.id.back_image:
                // Both back controls finish with the reverse slide of the forward transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                this.finish();
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
        }
    }

}
