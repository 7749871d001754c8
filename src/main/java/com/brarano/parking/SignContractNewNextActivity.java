/*
 * Collects a phone number and a verification code for the bank card passed in by the previous
 * screen. It then either binds or removes that card through unionpay_bind.php and returns the
 * outcome to the caller with setResult. onCreate reads the card details and the act label from the
 * intent extras and fills the read-only fields. onClick sends the code request, starts the
 * 60-second resend countdown and posts the bind or remove request. Every reply and every countdown
 * tick comes back to the one handler, chosen by msg.what, and every value sent is RSA-encrypted
 * with Rsa.encryptByPublic.
 */
package com.brarano.parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedListener;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedSeekBar;
import com.brarano.parking.customcontrls.ui.phasedseekbar.SimplePhasedAdapter;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.Rsa;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.ErrorPopupWindow;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 验证并签约
 */
public class SignContractNewNextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when the confirm button is pressed and dismissed only when the BIND_BANKCARD reply is
     * handled.
     */
    DialogLoading loadingDialog;
    private String platenum;
    private String bankName;
    private String bankCardType;
    private String userName;
    private String bankCard;
    /**
     * Sent as the limitamount field and echoed back in the success result; holds the value from
     * the extras until the seek bar sets one of 0, 50, 100 or 200.
     */
    private String limitamount;
    private String from;
    protected PhasedSeekBar psbLimit;


    private TextView tvBankName;
    private TextView tvBankCardType;
    private TextView tvUserName;
    private EditText etPhone;
    private EditText etPassword;
    private TextView tvBankCard;
    /**
     * Shown as the title and, on confirm, picks the request: "签约" binds the card, any other value
     * removes it.
     */
    private String act = "";
    private ErrorPopupWindow errorPopupWindow;
    private View viewShow;
    private MyHttp myHttp = new MyHttp(this);
    private MyJson myJson = new MyJson(this);
    /**
     * These msg.what codes are passed to MyHttp so each reply reaches the matching case in
     * handler; code 1 is taken by the countdown tick.
     */
    private static final int GET_BANKCARD_CODE = 3;
    private static final int BIND_BANKCARD = 2;


    /**
     * Seconds since the last code request; the resend button shows 60 minus this and is re-enabled
     * once it reaches 60.
     */
    private int timeLimit = 0;
    private Button btnOk;
    private Button btnSendCode;
    Timer timer;
    /**
     * A TimerTask can be scheduled only once, which is why onClick creates and schedules the timer
     * only while timer is still null.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and timer ticks are handled there rather than on the timer's thread.
     */
    private Handler handler = new Handler() {
        // Kept between messages and overwritten only when a message carries an object, so a
        // message with no obj, such as a tick, leaves the last reply in place.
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

                case 1:
                    // Example: after the 1st tick the button reads 59, and on the 60th tick it is
                    // re-enabled and reads 验证. The timer keeps running, so later ticks re-apply
                    // that state until the next code request resets timeLimit to 0.
                    timeLimit++;
                    if (timeLimit >= 60) {
                        btnSendCode.setEnabled(true);
                        btnSendCode.setText("验证");
                    } else {
                        btnSendCode.setText(60 - timeLimit + "");
                    }
                    break;
                case BIND_BANKCARD:
                    //绑定
                    String[] res = myJson.bindBankCard(result);
                    // res[0] is "1" on success; res[1] holds the error text shown on failure, and
                    // res[2] to res[4] hold the card logo, background and font colour passed back
                    // to the caller.
                    if (res[0].equals("1")) {
                        // For either value of from, the result carries the card number and the
                        // chosen limit as well as the success text.
                        if (from.equals("info")) {
                            setResult(
                                    RESULT_OK,
                                    new Intent(SignContractNewNextActivity.this,
                                            SignContractNewActivity.class).putExtra(
                                            "pay_result", "签约成功").putExtra("cardnum", bankCard).putExtra("card_logo", res[2]).putExtra("card_back", res[3]).putExtra("card_font_color", res[4]).putExtra("limitamount", limitamount));

                        } else {
                            setResult(
                                    RESULT_OK,
                                    new Intent(SignContractNewNextActivity.this,
                                            SignContractNewActivity.class).putExtra(
                                            "pay_result", "签约成功").putExtra("cardnum", bankCard).putExtra("card_logo", res[2]).putExtra("card_back", res[3]).putExtra("card_font_color", res[4]).putExtra("limitamount", limitamount));
                        }


                        // setResult has already run, so the caller receives the card details when
                        // this screen closes.
                        finish();
                    } else {
                        errorPopupWindow = new ErrorPopupWindow(
                                SignContractNewNextActivity.this, res[1]);
                        errorPopupWindow.showAtLocation(viewShow, Gravity.CENTER,
                                0, 0);
                    }

                    // Reached on success and on failure, so the dialog opened by the confirm
                    // button closes once a bind or remove reply is handled.
                    loadingDialog.dismiss();
                    break;
                case GET_BANKCARD_CODE:
                    // Hands the code reply to MyJson; the countdown has been running since the
                    // request was sent.
                    myJson.getBankCardCode(result);
                    break;
            }
            super.handleMessage(msg);
        }



    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewShow = LayoutInflater.from(this).inflate(
                R.layout.activity_sign_contract_new_next, null);
        setContentView(viewShow);
        loadingDialog = new DialogLoading(this);
        Bundle b = getIntent().getExtras();

        // With no extras at all, every field stays null and act keeps its empty default.
        if (b != null) {
            platenum = b.getString("platenum");
            bankName = b.getString("bankName");
            bankCardType = b.getString("bankCardType");
            userName = b.getString("userName");
            bankCard = b.getString("bankCard");
            act = b.getString("act");
            from = b.getString("from");
            limitamount = b.getString("limitamount");

        }
        psbLimit = (PhasedSeekBar) findViewById(R.id.psbLimit);
        // Four identical stops; the listener below maps positions 0 to 3 to limits 0, 50, 100 and
        // 200.
        psbLimit.setAdapter(new SimplePhasedAdapter(
                getResources(), new int[]{R.drawable.limit_img, R.drawable.limit_img, R.drawable.limit_img, R.drawable.limit_img}));
        // Called before the listener is attached, so it cannot change limitamount; the value from
        // the extras stands until the user moves the bar.
        psbLimit.setPosition(3);
        psbLimit.setListener(new PhasedListener() {
            @Override
            public void onPositionSelected(int position) {
                switch (position) {
                    case 0:
                        limitamount = "0";
                        break;
                    case 1:
                        limitamount = "50";
                        break;
                    case 2:
                        limitamount = "100";
                        break;
                    case 3:
                        limitamount = "200";
                        break;
                }
            }
        });

        ((TextView) findViewById(R.id.title)).setText(act);
        TextView tvBack = (TextView) findViewById(R.id.tvback);
        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);

        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvBankCardType = (TextView) findViewById(R.id.tvBankCardType);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvBankCard = (TextView) findViewById(R.id.tvBankCard);

        tvBankName.setText(bankName);
        tvBankCardType.setText(bankCardType);
        tvUserName.setText(userName);
        tvBankCard.setText(bankCard);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnSendCode = (Button) findViewById(R.id.btnSendCode);
        btnSendCode.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendCode:
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0); //强制隐藏键盘
                } catch (Exception e) {

                }
                // Only a non-empty entry of exactly 11 characters passes; for example, a 10-digit
                // entry shows the length toast and sends nothing.
                if (TextUtils.isEmpty(etPhone.getText())) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etPhone.getText().length() != 11) {
                    Toast.makeText(mContext, "手机号位数有误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Disabling the button first stops repeated taps from sending several code
                    // requests during the countdown.
                    btnSendCode.setEnabled(false);
                    timeLimit = 0;
                    // The timer is created once per screen; a later request only resets timeLimit
                    // to 0, so the running ticks count down from 60 again.
                    if (timer == null) {
                        timer = new Timer(true);
                        timer.schedule(task, 1000, 1000);
                    }
                    RequestParams params2 = new RequestParams();
                    params2.add("cardnum", Rsa.encryptByPublic(tvBankCard.getText().toString()).trim());
                    params2.add("phonenum", Rsa.encryptByPublic(etPhone.getText().toString()).trim());
                    myHttp.getJsonByPost(handler, GET_BANKCARD_CODE, "unionpay_bind.php?act=getcode", params2, 3000, true);

                }
                break;
            case R.id.btnOk:
                // The dialog stays up until the BIND_BANKCARD reply arrives, for both the bind and
                // the remove request.
                loadingDialog.show();
                RequestParams params = new RequestParams();
                if (act.equals("签约")) {
                    params.add("cardnum", Rsa.encryptByPublic(tvBankCard.getText().toString()).trim());
                    params.add("phonenum", Rsa.encryptByPublic(etPhone.getText().toString()).trim());
                    params.add("verifycode", Rsa.encryptByPublic(etPassword.getText().toString()).trim());
                    params.add("limitamount", Rsa.encryptByPublic(limitamount).trim());
                    try {
                        // Names can contain non-ASCII text, so they are URL-encoded as UTF-8
                        // before encryption; if encoding threw, that field would be left out of
                        // the request.
                        params.add("realname", Rsa.encryptByPublic(URLEncoder.encode(
                                tvUserName.getText().toString(), "UTF-8")).trim());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        params.add("cardbank", Rsa.encryptByPublic(URLEncoder.encode(
                                tvBankName.getText().toString(), "UTF-8")).trim());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        params.add("cardtype", Rsa.encryptByPublic(URLEncoder.encode(
                                tvBankCardType.getText().toString(), "UTF-8")).trim());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        params.add("platenum", Rsa.encryptByPublic(URLEncoder.encode(
                                platenum, "UTF-8")).trim());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    // The reply goes to the BIND_BANKCARD case, which finishes this screen on
                    // success.
                    myHttp.getJsonByPost(handler, BIND_BANKCARD,
                            "unionpay_bind.php?act=bind&version=2.3", params, 20000, true);
                } else {
                    // Removing a card sends only its encrypted number to the remove action and
                    // uses the same BIND_BANKCARD reply handling.
                    params.add("cardnum", Rsa.encryptByPublic(tvBankCard.getText().toString()).trim());
                    myHttp.getJsonByPost(handler, BIND_BANKCARD,
                            "unionpay_bind.php?act=remove", params, 20000, true);
                }
                break;
            case R.id.back_image:
                // Both on-screen back controls report 用户取消 to the caller; the class named in the
                // intent does not change how setResult delivers it.
                setResult(RESULT_OK, new Intent(this, CarInfoActivity.class)
                        .putExtra("pay_result", "用户取消"));

                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
            case R.id.tvback:
                setResult(RESULT_OK, new Intent(this, CarInfoActivity.class)
                        .putExtra("pay_result", "用户取消"));
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same cancel result as the on-screen back controls, and
        // returning true keeps the default back handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (from.equals("info")) {
                setResult(RESULT_OK, new Intent(this,
                        SignContractNewActivity.class)
                        .putExtra("pay_result", "用户取消"));
            } else {
                setResult(RESULT_OK, new Intent(this,
                        SignContractNewActivity.class)
                        .putExtra("pay_result", "用户取消"));
            }

            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise tick on, holding this screen through the handler
        if (timer != null) {
            timer.cancel();
        }
    }

}
