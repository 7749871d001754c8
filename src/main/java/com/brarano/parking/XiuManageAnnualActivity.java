/*
 * Lets the user pick one of two car-age brackets from an action sheet, then forwards the plate
 * number with the chosen price, service label and type code to XiuManageAnnualNextActivity.
 * onCreate reads "platenum" from the launching intent, sets up the header with two back controls
 * and wires the age button. The sheet's callback fills money, annual and type, and the next button
 * refuses to go on while type is still empty. Those string fields are the state shared between the
 * sheet callback and onClick.
 */
package com.brarano.parking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;

import org.json.JSONException;
import org.json.JSONObject;

public class XiuManageAnnualActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;
    private ImageView back_image;
    private EditText etFeedback;
    private Button btnTime;
    private Bundle bl;
    /**
     * All four start empty. The next button treats an empty type as "no bracket chosen yet", so
     * type is only ever set together with money and annual.
     */
    private String platenum = "", money = "", annual = "", type = "";
    private MyHttp myHttp = new MyHttp(this);
    private MyJson myJson = new MyJson(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, platenum stays "". With extras but no "platenum" key it becomes null,
        // and that value is passed on unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            platenum = bundle.getString("platenum");
        }
        setContentView(R.layout.activity_xiumanage_annual);

        ((TextView) findViewById(R.id.title)).setText("车检服务");
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        btnTime = (Button) findViewById(R.id.btnTime);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet offers two choices plus a cancel button. Its callback only acts on
                // positions 0 and 1, so cancelling keeps whatever was selected before.
                new AlertView("请选择购车年限", null, "取消", null, new String[]{
                        "1-5年", "6年及6年以上"}, XiuManageAnnualActivity.this,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 gives type "1" with the lower price, and position 1 gives
                        // type "2" with the higher price. Choosing again overwrites the label,
                        // price, service text and type together.
                        if (position == 0) {
                            btnTime.setText("1-5年");
                            money = "68元";
                            annual = "六年内年检服务";
                            type = "1";
                        } else if (position == 1) {
                            btnTime.setText("6年及6年以上");
                            money = "98元";
                            annual = "六年以上年检服务";
                            type = "2";
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                // For the image the transition is set before finish(), for the text after it; both
                // produce the same slide-out animation.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                finish();
                break;
            case R.id.tvback:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.btnNext:
                // Blocks navigation until a bracket is picked. The break leaves the switch, so no
                // screen is started.
                if ("".equals(type)) {
                    Toast.makeText(this, "请选择车辆年限", Toast.LENGTH_SHORT).show();
                    break;
                }
                // These four keys are what is handed on: platenum, annual, money and type.
                Bundle carinfo = new Bundle();
                carinfo.putString("platenum", platenum);
                carinfo.putString("annual", annual);
                carinfo.putString("money", money);
                carinfo.putString("type", type);
                startActivity(new Intent().setClass(this, XiuManageAnnualNextActivity.class).putExtras(carinfo));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    private static final int FEEDBACK = 1;

    /**
     * result is a field of the handler, so it keeps the last non-null JSON payload across
     * messages. A message without an object reuses the previous one.
     */
    private Handler handler = new Handler() {
        JSONObject result = null;

        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null) {
                    result = (JSONObject) msg.obj;
                }
            } catch (Exception e) {
            }
            switch (msg.what) {
                case FEEDBACK:// 反馈
                    try {
                        // A reply whose act is 1 clears and unfocuses the feedback box and shows a
                        // thank-you toast. JSON errors are only printed.
                        if (result.getInt("act") == 1) {
                            etFeedback.setText("");
                            etFeedback.clearFocus();
                            Toast.makeText(XiuManageAnnualActivity.this, "感谢您的反馈！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
