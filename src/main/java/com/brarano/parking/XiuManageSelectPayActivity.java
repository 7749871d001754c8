/*
 * Shows a payment summary for an inspection order and starts a UnionPay payment for it. ini() sets
 * up the header and reads money, type, ordertime, platenum and info from the launching intent into
 * the labels. The pay button asks the server for a transaction number, and the handler passes a
 * non-empty one to UPPayAssistEx.startPay. onActivityResult then reads the "pay_result" extra that
 * the payment component returns and shows a matching alert. The type, date and platenum set in
 * ini() are the values sent with the pay request.
 */
package com.brarano.parking;

import android.content.Intent;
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

public class XiuManageSelectPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;
    private View viewShow;
    private ImageView back_image;
    private TextView tvMoney, tvInfo, tvPlatenum, tvDate;
    private Button btnPay;
    /**
     * These are set only when the intent has extras. money and type default to "0" and date to ""
     * when their keys are missing, while platenum may stay null.
     */
    private String money, info, platenum, date, type;
    private static final int REFRESH = 0;
    private static final int GET_PAY_INFO = 1;
    private static final int UPPAY = 2;//银联支付
    private static final int USE_COUPON = 3;
    private static final int GET_PAY_INFO_FRESH = 4;
    private MyJson myJson = new MyJson(this);
    private MyHttp myHttp = new MyHttp(this);
    DialogLoading loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ini();
    }

    private void ini() {
        // Inflated and set as the content view before any findViewById call, because those lookups
        // search the activity's content view.
        viewShow = LayoutInflater.from(this).inflate(R.layout.activity_xiumanage_select_pay, null);
        setContentView(viewShow);
        ((TextView) findViewById(R.id.title)).setText("付款");
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);

        loadingDialog = new DialogLoading(this);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvPlatenum = (TextView) findViewById(R.id.tvPlatenum);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvDate = (TextView) findViewById(R.id.tvDate);
        btnPay = (Button) findViewById(R.id.btnPay);

        btnPay.setOnClickListener(this);//支付
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            money = bundle.getString("money") == null ? "0" : bundle.getString("money");
            type = bundle.getString("type") == null ? "0" : bundle.getString("type");
            date = bundle.getString("ordertime") == null ? "" : bundle.getString("ordertime");
            platenum = bundle.getString("platenum");
            DecimalFormat df = new DecimalFormat("#.00");
            tvMoney.setText(money);
            tvInfo.setText(bundle.getString("info"));
            tvDate.setText(date);
            tvPlatenum.setText(platenum);
            // The label is the fixed prefix followed by the raw money string. For example, money
            // "98元" is shown right after the prefix with no formatting.
            btnPay.setText("确认支付" + money);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                // The dialog stays up until the UPPAY reply arrives. The request uses a 4-second
                // timeout, shorter than the list screen's 10 seconds.
                loadingDialog.show();
                MobclickAgent.onEvent(mContext, "unnionPay");
                myHttp.getJson(handler, UPPAY, "vehicle_inspection.php?act=unionpay&type=" + type +
                        "&ordertime=" + date + "&platenum=" + platenum, 4000, true);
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

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = null;
            if (msg.obj != null) {
                result = (JSONObject) msg.obj;
            }
            switch (msg.what) {
                case UPPAY:
                    // doUnionPay extracts the transaction number from the reply; an empty string
                    // means there is nothing to pay with.
                    String tn = myJson.doUnionPay(result);//订单
                    // Dismissed before the empty check, so the dialog closes whether or not the
                    // payment starts.
                    loadingDialog.dismiss();
                    if (!"".equals(tn)) {
                        try {
                            // No extra plugin parameters are given, and "00" is passed as the
                            // SDK's mode argument along with the transaction number.
                            UPPayAssistEx.startPay(XiuManageSelectPayActivity.this, null, null, tn, "00");
                        } catch (Exception err) {
                            // A failure while starting the SDK shows its message in a toast
                            // instead of propagating.
                            Toast.makeText(XiuManageSelectPayActivity.this, err.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns without any alert when no result intent comes back.
        if (data == null) {
            return;
        }
        // "success", "fail" and "cancel" are compared case-insensitively; any other value shows
        // nothing.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            new SweetAlertDialog(XiuManageSelectPayActivity.this).setTitleText("提  醒").
                    setContentText("支付成功！").setConfirmText("确  定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Only success closes this screen, and only after the user confirms the alert.
                    // Fail and cancel leave it open so the pay button can be pressed again.
                    finish();
                }
            }).show();
        } else if (str.equalsIgnoreCase("fail")) {
            new SweetAlertDialog(XiuManageSelectPayActivity.this).setTitleText("提  醒").
                    setContentText("支付失败！").setConfirmText("确  定")
                    .show();
        } else if (str.equalsIgnoreCase("cancel")) {
            new SweetAlertDialog(XiuManageSelectPayActivity.this).setTitleText("提  醒").
                    setContentText("你已取消了本次订单的支付！").setConfirmText("确  定")
                    .show();
        }
    }
}
