/*
 * Runs a screen where the user types a licence plate on a custom keyboard, picks a spending limit
 * on a four-step slider, can link a bank card for automatic payment, and adds the car. Each
 * request made through MyHttp passes the shared Handler and an integer code, and the reply comes
 * back as a Message whose what field picks the branch that updates the views or finishes with a
 * result Intent for MainActivity. The fields cardNum, autoPayMode, limitamount and isShow are
 * shared by the click listeners, the text watcher, the slider listener and the handler, so their
 * values are what each later request is built from. Card signing runs in SignContractNewActivity
 * and returns through onActivityResult with request code 1.
 */
package com.brarano.parking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedListener;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedSeekBar;
import com.brarano.parking.customcontrls.ui.phasedseekbar.SimplePhasedAdapter;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.Rsa;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.keyboard.KeyboardUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆添加
 */
public class CarAdd2Activity extends BaseActivity implements OnClickListener {

    /**
     * Root view inflated in onCreate; every popup in this class is anchored to it, so it must be
     * set before any popup is shown.
     */
    private View viewShow;

    private Button btnAdd;
    private EditText tvPlatenum;
    private CheckBox mCheckBox;
    private TextView tvSign2;
    private TextView tvCardNum;
    private View needGone;
    private RelativeLayout needGone1;
    private View needGone2;
    private TextView needChange;
    private TextView tvBack;
    private ImageView back_image;
    /**
     * Empty until signing succeeds; the card button treats a length over 10 as a linked card and
     * offers removal instead of signing, and a successful removal resets it to empty.
     */
    private String cardNum = "";
    private KeyboardUtil myKeyBord;
    private Context ctx;
    private Activity act;
    /**
     * Static, so its value belongs to the class and outlives any single instance of this activity.
     */
    public static boolean isReplace = false;
    protected PhasedSeekBar psbLimit;
    /**
     * Default of "200" matches slider position 3, which setPosition selects in initViews.
     */
    private String limitamount = "200";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mLi = LayoutInflater.from(this);
        viewShow = mLi.inflate(R.layout.activity_car_add2, null);
        setContentView(viewShow);
        ctx = this;
        act = this;
        // ctx and act are set first because the plate field's touch listener passes them to
        // KeyboardUtil.
        initViews();
    }

    /**
     * Request codes handed to MyHttp and returned as msg.what, so the handler can tell which reply
     * has arrived.
     */
    private static final int GET_CARD_NUMBER = 0;
    private static final int AUTO_PAY_OPEN = 1;
    private static final int AUTO_PAY_CLOSE = 2;
    private static final int ADD_CAR = 3;
    private static final int CAR_IS_BIND = 4;
    private static final int REMOVE_BANKCARD = 5;
    /**
     * "1" means automatic payment on and "0" off; it is sent as the autopay query parameter when
     * the car is added.
     */
    private String autoPayMode = "1";
    private ConfirmPopupWindow confirmPw;
    private ConfirmPopupWindow removePW;
    /**
     * Set when the binding check reports the plate as bound by someone else; the next time the
     * text watcher sees seven characters it skips the check once and clears the flag.
     */
    private boolean isShow = false;// 用于检测车辆是否被绑定
    DialogLoading loadingDialog;
    private MyJson myJson = new MyJson(this);
    private MyHttp myHttp = new MyHttp(this);
    /**
     * A Handler built with no Looper argument attaches to the thread that creates it, here the
     * main thread that builds the activity, so handleMessage may touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObj = null;
            // In every branch, an "act" value of 1 in the reply means success.
            if (msg.obj != null)
                jsonObj = (JSONObject) msg.obj;
            switch (msg.what) {
                case GET_CARD_NUMBER:
                    try {
                        if (jsonObj.getInt("act") == 1) {
                            tvSign2.setText("银行卡号");
                            // Shows the card number through CommonFunction's formatting rather
                            // than as typed.
                            tvCardNum.setText(CommonFunction.getBankCardWithInv(cardNum));
                            needChange.setText("解约");
                            needChange.setTextColor(Color.RED);
                            ConfirmPopupWindow.Show(viewShow, CarAdd2Activity.this, null, "签约成功!", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case AUTO_PAY_OPEN:
                    try {
                        // On success the screen closes with RESULT_OK and the plate and auto-pay
                        // flag; on failure the checkbox is unchecked again so it matches the
                        // server's state.
                        if (jsonObj.getInt("act") == 1) {
                            autoPayMode = "1";
                            // 返回车辆主界面
                            Intent data = new Intent(CarAdd2Activity.this, MainActivity.class);
                            data.putExtra("platenum", tvPlatenum.getText().toString());
                            data.putExtra("isautopay", autoPayMode);
                            data.putExtra("info", "add");
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            mCheckBox.setChecked(false);
                        }
                        loadingDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case AUTO_PAY_CLOSE:
                    try {
                        if (jsonObj.getInt("act") == 1) {
                            autoPayMode = "0";
                        } else {
                            // A failed close puts the checkbox back to checked.
                            mCheckBox.setChecked(true);
                        }
                        loadingDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ADD_CAR:
                    try {
                        // Dismissed before the reply is read, so the dialog closes even when "act"
                        // is absent and JSONException is thrown.
                        loadingDialog.dismiss();
                        if (jsonObj.getInt("act") == 1) {
                            // The server's is_open_autopay value replaces the locally chosen mode
                            // before it is passed back to the caller.
                            autoPayMode = jsonObj.getString("is_open_autopay");
                            Intent data = new Intent(CarAdd2Activity.this, MainActivity.class);
                            data.putExtra("platenum", tvPlatenum.getText().toString());
                            data.putExtra("isautopay", autoPayMode);
                            data.putExtra("info", "add");
                            data.putExtra("cardnum", cardNum);
                            // A car added without signing reports a limit of "0" to the caller.
                            data.putExtra("limitamount", "0");
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (jsonObj.getInt("act") == 2) {
                            confirmPw = new ConfirmPopupWindow(CarAdd2Activity.this, itemsOnClick, "该车辆已被他人绑定，是否找回车辆?", true);
                            confirmPw.showAtLocation(viewShow, Gravity.CENTER, 0, 0);
                        } else {
                            // Any other act value shows the server's tips text.
                            Toast.makeText(CarAdd2Activity.this, jsonObj.getString("tips"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CAR_IS_BIND:
                    try {
                        if (jsonObj.getInt("act") == 2) {// 已被他人绑定
                            // Raising isShow makes the text watcher skip its next seven-character
                            // check, so the same plate is not queried again straight away.
                            isShow = true;
                            confirmPw = new ConfirmPopupWindow(CarAdd2Activity.this, itemsOnClick, "该车辆已被他人绑定，是否找回车辆?", true);
                            confirmPw.showAtLocation(viewShow, Gravity.CENTER, 0, 0);
                        }
                        loadingDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REMOVE_BANKCARD:
                    // bindBankCard turns the reply into an array whose first item is the status,
                    // "1" for success, and whose second is the message shown as a toast in both
                    // branches.
                    String str[] = myJson.bindBankCard(jsonObj);
                    if (str[0].equals("1")) {
                        // With cardNum cleared, the next card-button press starts signing again
                        // instead of offering removal.
                        cardNum = "";
                        tvCardNum.setText("");
                        needChange.setText("点击绑定");
                        needChange.setTextColor(Color.rgb(89, 89, 89));
                        Toast.makeText(CarAdd2Activity.this, str[1], Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CarAdd2Activity.this, str[1], Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    // 弹出窗口的监听器
    private OnClickListener itemsOnClick = new OnClickListener() {
        // Confirm opens AppealBakActivity with the plate and closes this screen; cancel only
        // closes the popup.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm:
                    Intent go = new Intent();
                    Bundle carinfo = new Bundle();
                    carinfo.putString("platenum", tvPlatenum.getText().toString());
                    go.putExtras(carinfo);
                    go.setClass(CarAdd2Activity.this, AppealBakActivity.class);
                    startActivity(go);
                    confirmPw.dismiss();
                    finish();
                    break;
                case R.id.btnCancel:
                    confirmPw.dismiss();
                    break;
                default:
                    break;
            }
        }


    };
    /**
     * Confirm leaves the screen with the reverse slide animation; cancel closes the popup held in
     * confirmPw.
     */
    private OnClickListener itemsOnClickBack = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm:
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    break;
                case R.id.btnCancel:
                    confirmPw.dismiss();
                    break;
                default:
                    break;
            }
        }


    };
    // 弹出窗口的监听器解约
    private OnClickListener removeItemsOnClick = new OnClickListener() {
        // Confirm sends a removal request in which the card number and the plate are each
        // encrypted with Rsa's public-key method; the reply arrives as REMOVE_BANKCARD.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirm:
                    RequestParams requestParams = new RequestParams();
                    requestParams.add("cardnum", Rsa.encryptByPublic(cardNum).trim());
                    try {
                        // The plate is URL-encoded as UTF-8 before encryption, so any non-ASCII
                        // characters become percent escapes first.
                        requestParams.add("platenum", Rsa.encryptByPublic(URLEncoder.encode(tvPlatenum.getText().toString(), "UTF-8")).trim());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    myHttp.getJsonByPost(handler, REMOVE_BANKCARD, "unionpay_bind.php?act=remove&version=2.1", requestParams, 3000, true);
                    // The popup closes as soon as the request is sent, without waiting for the
                    // reply.
                    removePW.dismiss();
                    break;
                default:
                    break;
            }
        }


    };
    // 弹出窗口的监听器添加车辆
    private OnClickListener additemsOnClick = new OnClickListener() {
        // Used by the success popup after signing; confirm finishes the activity, delivering the
        // result already set in onActivityResult.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConfirmforinfo:
                    finish();
                    break;
                default:
                    break;
            }
        }


    };

    void initViews() {
        loadingDialog = new DialogLoading(this);
        ((TextView) findViewById(R.id.title)).setText("添加车辆");
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        findViewById(R.id.btnAddBankCard).setOnClickListener(this);
        // <--标题部分
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvPlatenum = (EditText) findViewById(R.id.tvPlatenum);

        // TYPE_NULL keeps the system soft keyboard from opening; characters come from KeyboardUtil
        // instead.
        tvPlatenum.setInputType(InputType.TYPE_NULL); // 关闭软键盘
        tvPlatenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Seven characters count as a full plate: the binding check runs and the add
                // button is enabled. Any other length disables it, so deleting one character from
                // a seven-character plate turns the button off again.
                if (tvPlatenum.length() == 7) {
                    if (!isShow) {// 检验车辆是否绑定
                        String platenum = tvPlatenum.getText().toString();
                        // The reply comes back as CAR_IS_BIND, and that branch dismisses the
                        // loading dialog shown next.
                        myHttp.getJson(handler, CAR_IS_BIND, "mycar.php?act=isbinding&platenum=" + tvPlatenum.getText().toString(), 3000, true);
                        loadingDialog.show();
                    } else {
                        isShow = false;
                    }
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }

            }
        });
        tvPlatenum.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch shows the custom keyboard bound to tvPlatenum; returning false leaves
                // the touch for the EditText to handle as well.
                if (myKeyBord == null) {
                    new KeyboardUtil(act, ctx, tvPlatenum).showKeyboard(); // 显示键盘

                } else {
                    myKeyBord.showKeyboard();
                }
                return false;
            }
        });

        final LinearLayout llDoHideKeyBord = (LinearLayout) findViewById(R.id.llDoHideKeyBord);
        llDoHideKeyBord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false consumes nothing, so touches still reach the layout's children.
                return false;
            }
        });

        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);

        psbLimit = (PhasedSeekBar) findViewById(R.id.psbLimit);
        // Four phases with the same drawable give slider positions 0 to 3.
        psbLimit.setAdapter(new SimplePhasedAdapter(getResources(), new int[]{R.drawable.limit_img,
                R.drawable.limit_img, R.drawable.limit_img, R.drawable.limit_img}));
        // Starting at position 3 matches the defaults limitamount "200" and autoPayMode "1".
        psbLimit.setPosition(3);
        psbLimit.setListener(new PhasedListener() {
            @Override
            public void onPositionSelected(int position) {
                // Positions map to limits 3→"200", 2→"100", 1→"50", 0→"0"; only position 0 turns
                // auto-pay off. Picking position 1, for example, sets the limit to "50" and keeps
                // auto-pay "1", and that limit is later passed to SignContractNewActivity.
                switch (position) {
                    case 3:
                        try {
                            limitamount = "200";
                            autoPayMode = "1";

                        } catch (Exception e) {

                        }
                        break;
                    case 2:
                        try {
                            limitamount = "100";
                            autoPayMode = "1";
                        } catch (Exception e) {

                        }
                        break;
                    case 1:
                        try {
                            limitamount = "50";
                            autoPayMode = "1";
                        } catch (Exception e) {

                        }
                        break;
                    case 0:
                        try {
                            limitamount = "0";
                            autoPayMode = "0";
                        } catch (Exception e) {

                        }
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnAdd:
                // Requires more than five characters, a looser check than the seven the text
                // watcher needs to enable the button.
                if (tvPlatenum.length() > 5) {
                    loadingDialog.show();
                    // Sends the auto-pay mode last set by the slider or the handler; the reply
                    // arrives as ADD_CAR.
                    myHttp.getJson(handler, ADD_CAR, "mycar.php?act=add&version=2.1&platenum=" + tvPlatenum.getText().toString() + "&autopay=" + autoPayMode, 3000, true);
                } else {
                    Toast.makeText(this, "请输入车牌", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnAddBankCard:
                if (tvPlatenum.length() > 5) {
                    // A card number longer than 10 characters means a card is linked, so the press
                    // offers removal instead of signing.
                    if (cardNum.length() > 10) {
                        removePW = ConfirmPopupWindow.Show(viewShow, CarAdd2Activity.this, removeItemsOnClick, "确定解约？", true);

                    } else {
                        MobclickAgent.onEvent(mContext, "clickSignBankOfAddCar");
                        Bundle car = new Bundle();
                        car.putString("platenum", tvPlatenum.getText().toString());
                        car.putString("act", "签约");
                        car.putString("from", "add");
                        car.putString("limitamount", limitamount);
                        Intent i = new Intent().setClass(getBaseContext(),
                                SignContractNewActivity.class)
                                .putExtras(car);
                        // Request code 1 is the case matched in onActivityResult.
                        startActivityForResult(i, 1);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                } else {
                    Toast.makeText(this, "请输入车牌", Toast.LENGTH_SHORT).show();
                }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning without a result (e.g. back pressed) delivers no data
        if (data == null) {
            return;
        }
        // pay_result is compared with fixed status texts from the signing screen.
        String str = data.getStringExtra("pay_result");
        switch (requestCode) {

            case 1:// 绑定

                // On success the card number is stored, auto-pay is turned on and the result for
                // MainActivity is built, including the limit and the bank display details returned
                // by the signing screen.
                if (str.equals("签约成功")) {
                    cardNum = data.getStringExtra("cardnum");
                    MobclickAgent.onEvent(mContext, "SignBankSuccessOfAddCar");
                    autoPayMode = "1";
                    // 返回车辆主界面
                    Intent data1 = new Intent(CarAdd2Activity.this, MainActivity.class);
                    data1.putExtra("platenum", tvPlatenum.getText().toString());
                    data1.putExtra("isautopay", autoPayMode);
                    data1.putExtra("info", "add");
                    data1.putExtra("cardnum", cardNum);
                    data1.putExtra("limitamount", data.getStringExtra("limitamount"));
                    data1.putExtra("bankName", data.getStringExtra("bankName"));
                    data1.putExtra("bankCardType", data.getStringExtra("bankCardType"));
                    data1.putExtra("card_logo", data.getStringExtra("card_logo"));
                    data1.putExtra("card_back", data.getStringExtra("card_back"));
                    data1.putExtra("card_font_color", data.getStringExtra("card_font_color"));
                    // The result is set before the popup, so it is already in place when the
                    // popup's confirm calls finish.
                    setResult(RESULT_OK, data1);
                    ConfirmPopupWindow.Show(viewShow, CarAdd2Activity.this, additemsOnClick, "签约成功!", false);

                } else if (str.equals("解约成功"))
                    ConfirmPopupWindow.Show(viewShow, CarAdd2Activity.this, null, "解约成功!", false);
                // Other request codes are ignored.
                break;
        }

    }
}
