/*
 * Settings screen driven by the extras Bundle of the Intent that started it. onCreate hides the
 * car section when the "platenum" extra is too short, then wires every row and the back controls
 * to onClick. onClick opens the car, feedback, help and about screens, or logs out. The same
 * bundle bl is forwarded to the car-info screen with request code 0, and onActivityResult copies
 * that screen's OK reply into this activity's own result for its caller. The handler field only
 * reacts to messages whose what is FEEDBACK.
 */
package com.brarano.parking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class Settings2Activity extends BaseActivity implements View.OnClickListener {
    private MyHttp myHttp = new MyHttp(this);
    private MyJson myJson = new MyJson(this);
    private static final int FEEDBACK = 1;
    private ImageView back_image;
    private TextView tvBack;
    private EditText etFeedback;
    //设置页面的参数
    private Bundle bl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings2);
        // The launcher must supply extras holding a "platenum" string; without the bundle or the
        // key, the length check below throws a NullPointerException.
        bl = this.getIntent().getExtras();
        // A plate shorter than five characters counts as no bound car, so the person and car
        // labels and the car settings row are hidden. For example, "" has length 0 and hides them,
        // while a five-character plate keeps them visible.
        if (bl.getString("platenum").length() < 5) {
            this.findViewById(R.id.tvMan).setVisibility(View.GONE);
            this.findViewById(R.id.tvCar).setVisibility(View.GONE);
            this.findViewById(R.id.rlCarSettings).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.title)).setText("设置");
        ((TextView) findViewById(R.id.tvCar)).setText("车(" + bl.getString("platenum") + ")");
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);

        // This row gets a listener even when it was hidden above; a GONE view takes no taps, so it
        // does nothing until it is shown.
        this.findViewById(R.id.rlCarSettings).setOnClickListener(this);
        this.findViewById(R.id.rlAbout).setOnClickListener(this);
        this.findViewById(R.id.rlFeedBack).setOnClickListener(this);
        this.findViewById(R.id.rlHelp).setOnClickListener(this);
        this.findViewById(R.id.btnLoginOut).setOnClickListener(this);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views. result is a field, so it keeps the last
     * JSONObject seen; a non-null obj that is not a JSONObject fails the cast silently and leaves
     * the previous value.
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
                        // Only "act" == 1 counts as success. A missing or non-integer "act" raises
                        // JSONException, which is logged, and the input is left as it was.
                        if (result.getInt("act") == 1) {
                            etFeedback.setText("");
                            etFeedback.clearFocus();
                            Toast.makeText(Settings2Activity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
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
            case R.id.rlCarSettings:
                // bl is the bundle from the launching Intent, so it still carries "platenum" and
                // the other incoming extras; "from" tells the car screen where it was opened from.
                // Request code 0 is the case matched in onActivityResult.
                bl.putString("from", "settings");
                this.startActivityForResult(new Intent().setClass(Settings2Activity.this, CarInfo2Activity.class).putExtras(bl), 0);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.rlFeedBack:
                startActivity(new Intent().setClass(Settings2Activity.this, FeedbackActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.rlHelp:
                startActivity(new Intent().setClass(Settings2Activity.this, HelpActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.rlAbout:
                startActivity(new Intent().setClass(Settings2Activity.this, AboutUsActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.btnLoginOut:
                // Logout ends the analytics profile and blanks the shared cookie before opening
                // login. finish() removes this screen so Back cannot return to it.
                MobclickAgent.onProfileSignOff();
                Constant.Cookie = "";
                startActivity(new Intent().setClass(Settings2Activity.this, LoginActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                this.finish();
                break;
            case R.id.back_image:
                // Both back controls close with push_left_in/push_right_out, the reverse of the
                // forward slide used when opening screens.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                this.finish();
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled car screen leaves this activity's own
        // result unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://设置页=>车辆信息
                    // The Intent names MainActivity but only carries the reply: setResult stores
                    // it, and the caller receives it when this activity finishes.
                    Intent i = new Intent(Settings2Activity.this, MainActivity.class);

                    // An "info" value containing "delete" means the car was removed. Only
                    // info=delete is passed on, and the car section is hidden just as for a short
                    // plate in onCreate.
                    if (data.getSerializableExtra("info").toString().contains("delete")) {
                        i.putExtra("info", "delete");
                        Settings2Activity.this.setResult(RESULT_OK, i);
                        this.findViewById(R.id.tvMan).setVisibility(View.GONE);
                        this.findViewById(R.id.tvCar).setVisibility(View.GONE);
                        this.findViewById(R.id.rlCarSettings).setVisibility(View.GONE);
                    } else {
                        // These six extras are read outside any try, so the returned Intent must
                        // hold all of them; a missing one makes toString throw a
                        // NullPointerException.
                        i.putExtra("platenum", data.getSerializableExtra("platenum").toString());
                        i.putExtra("info", data.getSerializableExtra("info").toString());
                        i.putExtra("cardnum", data.getSerializableExtra("cardnum").toString());
                        i.putExtra("bindCard", data.getSerializableExtra("bindCard").toString());
                        i.putExtra("autoPayMode", data.getSerializableExtra("autoPayMode").toString());
                        i.putExtra("limitamount", data.getSerializableExtra("limitamount").toString());
                        // The bank card extras are optional. The first missing key aborts the
                        // rest: if "bankCardType" is absent, bankName is copied but bankCardType,
                        // card_logo, card_back and card_font_color are not.
                        try {
                            i.putExtra("bankName", data.getSerializableExtra("bankName").toString());
                            i.putExtra("bankCardType", data.getSerializableExtra("bankCardType").toString());
                            i.putExtra("card_logo", data.getSerializableExtra("card_logo").toString());
                            i.putExtra("card_back", data.getSerializableExtra("card_back").toString());
                            i.putExtra("card_font_color", data.getSerializableExtra("card_font_color").toString());
                        } catch (Exception e) {

                        }
                        Settings2Activity.this.setResult(RESULT_OK, i);
                    }
                    break;

            }
        }
    }
}
