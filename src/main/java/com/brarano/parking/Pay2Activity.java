/*
 * Shows the parking fee summary for one licence plate and its coupons, and lets the user use a
 * coupon or go on to payment. Requests go out through MyHttp with this activity's handler and a
 * message code, and the matching case in handleMessage parses the reply with MyJson into the
 * static objects cache. That cache's list holds the summary at index 0 and coupons after it.
 * onCreate builds the screen from the cache, or calls ini() and requests data, and GET_PAY_INFO
 * rebuilds through ini(). Swipe, the static refresh(), a used coupon and a successful payment all
 * end in GET_PAY_INFO_FRESH, which updates the existing views and adapter in place.
 */
package com.brarano.parking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.ParkingInfo;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.SelectPayPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the click listener for the pay button, the rule row and the two back views, and as the
 * swipe listener. Coupon rows and the popups use itemsOnClick instead.
 */
public class Pay2Activity extends BaseActivity implements OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes for handleMessage. Each request passes the handler with the code whose case
     * reads its reply, while REFRESH is only posted locally by onRefresh() and refresh() and
     * carries no reply.
     */
    private final static int GET_PAY_INFO = 1;
    private final static int UPPAY = 2;
    private final static int USE_COUPON = 3;
    private final static int GET_PAY_INFO_FRESH = 4;
    private static final int REFRESH = 0;

    private Button btnPay, btnCoupon;
    private RelativeLayout rlpay;
    private ListView mListView;
    private ListAdapter listAdapter;
    private TextView tvParkName, tvLicence, tvDate, tvParkMoney, tvParkMoneyDecimals,
            tvCouponNum, tvCouponInfo, tvPayInfo, tvTiming, tvCouponMoney,
            tvPayRule, tvBack;
    /**
     * platenum comes from the "platenum" intent extra and goes into every request URL. couponid is
     * set by a coupon row click and sent when btnConfirm is pressed. couponMoney is assigned only
     * when the summary reports a coupon in use, so it stays null until then.
     */
    private String platenum, couponid, couponMoney;
    /**
     * After each load this is the same list object as objects[1], so index 0 is the parking
     * summary and later entries are coupons.
     */
    private ArrayList<ParkingInfo> mDataSource = null;

    private LayoutInflater inflater;
    private View viewPopupWindow;
    private SelectPayPopupWindow menuWindow;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConfirmPopupWindow confirmPw;
    private Animation aCoupon, aDown;
    private ImageView imageView, back_image;
    /**
     * Copied from tvParkMoney's text after every fill. A coupon row click reads it at click time
     * to decide whether a coupon may be applied.
     */
    private String needPayMoney = "";

    private boolean isLoadFirst = false;
    DialogLoading loadingDialog;

    /**
     * Shared across instances: objects[0] is a Boolean (true greys out and disables the pay
     * button) and objects[1] is the ArrayList<ParkingInfo>. Its first entry is the parking
     * summary; the rest are coupons. Once it holds the summary of the plate being opened, the next
     * onCreate builds the screen from it without a first request.
     */
    public static Object[] objects = null;
    public static int isLoaded = 0;

    private MyJson myJson = new MyJson(this);
    private MyHttp myHttp = new MyHttp(this);

    /**
     * Created during construction on the main thread, so every reply and REFRESH is handled there
     * and may touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = null;
            // REFRESH is posted with no object, so json stays null for that case.
            if (msg.obj != null) {
                json = (JSONObject) msg.obj;
            }
            switch (msg.what) {
            case REFRESH:
                isLoadFirst = false;
                // Swipe and refresh() both lead here. The reply goes to GET_PAY_INFO_FRESH, which
                // redraws the views.
                myHttp.getJson(handler, GET_PAY_INFO_FRESH,
                        "mypay.php?act=preview&version=2.0&platenum=" + platenum, 5000, true);
                break;
            case GET_PAY_INFO:

                // Stores the parsed result and fills the screen from it through ini().
                objects = myJson.getParkInfo(json, platenum);

                // A null parse result leaves the screen as onCreate's ini() call left it.
                if (objects != null) {
                    mDataSource = (ArrayList<ParkingInfo>) objects[1];
                    ini();
                }
                break;
            case UPPAY:
                // An empty result from doUnionPay skips the launch. If starting the payment plugin
                // throws, only its message is shown as a toast.
                String tn = myJson.doUnionPay(json);
                if (!"".equals(tn)) {
                    try {
                        UPPayAssistEx.startPayByJAR(Pay2Activity.this,
                                PayActivity.class, null, null, tn, "00");
                    } catch (Exception err) {
                        Toast.makeText(Pay2Activity.this, err.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case USE_COUPON:
                // The loading dialog shown by btnConfirm closes first, whatever the result.
                loadingDialog.dismiss();
                if (myJson.isUseCouponSucc(json)) {
                    // On success the summary and coupon list are fetched again, so both show the
                    // coupon as used. This request carries no version parameter, unlike REFRESH.
                    myHttp.getJson(handler, GET_PAY_INFO_FRESH,
                            "mypay.php?act=preview&platenum=" + platenum, 5000, true);

                } else {
                    Toast.makeText(Pay2Activity.this, "优惠券使用失败",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case GET_PAY_INFO_FRESH:
                // The whole case sits in one try. A null reply, a missing key, a null parse result
                // or an unparseable amount ends it early with no message, and the spinner is still
                // stopped after the catch.
                try {
                    // act 2 shows the server's tips text and closes the screen. act 1 redraws. Any
                    // other value only stops the spinner.
                    if (json.getInt("act") == 2) {
                        Toast.makeText(Pay2Activity.this, json.getString("tips"),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (json.getInt("act") == 1) {
                        // Overwriting the static cache means the next onCreate for the same plate
                        // builds from this refreshed data without a first request.
                        objects = myJson.getParkInfo(json, platenum);

                        mDataSource = (ArrayList<ParkingInfo>) objects[1];
                        ParkingInfo r = mDataSource.get(0);
                        // The adapter shows the refreshed coupons, without the summary at index 0
                        listAdapter.dataSource = new ArrayList<ParkingInfo>(mDataSource.subList(1, mDataSource.size()));
                        listAdapter.notifyDataSetChanged();

                        // First decision for the pay button. objects[0] true greys it out.
                        // Otherwise an amount of exactly "0.00" shows the no-pay image and
                        // disables it, and any other amount enables it. The coupon branch below
                        // can override this.
                        if ((Boolean) objects[0]) {
                            btnPay.setBackgroundResource(R.mipmap.control_button_gray);
                            btnPay.setEnabled(false);
                        } else {
                            try {
                                if(r.getMoney().equals("0.00")){
                                    btnPay.setBackgroundResource(R.mipmap.settlement_nopay);
                                    btnPay.setEnabled(false);
                                }else{
                                    btnPay.setBackgroundResource(R.drawable.selector_common_pay);
                                    btnPay.setEnabled(true);
                                }
                            } catch (Exception e) {

                            }

                        }

                        tvParkName.setText(r.getParkName());
                        tvLicence.setText("(" + r.getLicence() + ")");
                        tvTiming.setText(r.getTiming());
                        tvDate.setText("开始停车时间:" + r.getDate());
                        tvParkMoney.setText(r.getMoney());
                        needPayMoney = tvParkMoney.getText().toString();
                        tvCouponNum.setText(r.getCouponNum() + "张");
                        if (r.getIsCoupon() == 1) {
                            tvCouponInfo.setText("优惠券使用");
                            tvCouponNum.setVisibility(View.GONE);
                            btnCoupon.setText("优惠" + r.getUsedCouponValue()
                                    + "元");
                            couponMoney = r.getUsedCouponValue();

                            // When a coupon is in use this replaces the earlier state. For
                            // example, money "5.00" with coupon "5" gives 5.0 <= 5.0, so payment
                            // is disabled. Money "8.00" with coupon "5" enables it, unless
                            // objects[0] is true. If either string fails to parse, control jumps
                            // to the outer catch and the remaining labels are not updated.
                            if (Float.parseFloat(r.getMoney()) <= Float
                                    .parseFloat(r.getUsedCouponValue())) {
                                btnPay.setBackgroundResource(R.mipmap.settlement_nopay);
                                btnPay.setEnabled(false);
                            } else if (!(Boolean) objects[0]) {
                                btnPay.setBackgroundResource(R.drawable.selector_common_pay);
                                btnPay.setEnabled(true);
                            } else {
                                btnPay.setBackgroundResource(R.mipmap.control_button_gray);
                                btnPay.setEnabled(false);
                            }
                        } else if (r.getIsCoupon() == -1) {
                            tvPayInfo.setText("额外费用");
                            tvCouponInfo.setVisibility(View.GONE);
                            tvCouponNum.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception err) {
                }
                swipeRefreshLayout.setRefreshing(false);
                break;
            }
        }
    };

    /**
     * Posts through the handler of the most recently created instance. handlerStatic is null until
     * some instance has run onCreate, and again once that instance is destroyed.
     */
    public static void refresh() {
        handlerStatic.sendEmptyMessageDelayed(REFRESH, 0);
    }

    /**
     * Set in onCreate to the newest instance's handler and cleared in onDestroy.
     */
    public static Handler handlerStatic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance takes over, so refresh() always targets the screen created last.
        handlerStatic = handler;
        // Shown in btnConfirm and dismissed in the USE_COUPON case.
        loadingDialog = new DialogLoading(this);
        viewPopupWindow = LayoutInflater.from(this).inflate(R.layout.activity_pay2, null);
        // The menu's buttons are handled by itemsOnClick, and each one dismisses the menu.
        menuWindow = new SelectPayPopupWindow(Pay2Activity.this, itemsOnClick);
        Bundle bundle = getIntent().getExtras();
        // Without extras platenum stays null, and string concatenation then writes it into the
        // URLs as the text "null".
        if (bundle != null) {
            platenum = bundle.getString("platenum");
        }
        // With no cached data for this plate, ini() runs and the first reply arrives under
        // GET_PAY_INFO. Otherwise the cached list fills the views right away.
        if (objects == null || ((ArrayList<ParkingInfo>) objects[1]).isEmpty() || !TextUtils.equals(platenum,
                ((ArrayList<ParkingInfo>) objects[1]).get(0).getLicence())) {
            ini();
            myHttp.getJson(handler, GET_PAY_INFO,
                    "mypay.php?act=preview&version=2.0&platenum=" + platenum, 5000, true);
        } else {
            // The cached path inflates the layout directly and wires the same views as ini(). It
            // also registers btnCoupon's click listener, which ini() does not.
            setContentView(R.layout.activity_pay2);
            mDataSource = (ArrayList<ParkingInfo>) objects[1];
            try{

                ((TextView)findViewById(R.id.title)).setText("停车结算");

                rlpay = (RelativeLayout) findViewById(R.id.rlpay);
                rlpay.setOnClickListener(this);
                mListView = (ListView) findViewById(R.id.lvList);
                btnCoupon = (Button) findViewById(R.id.btnCoupon);
                tvBack = (TextView) findViewById(R.id.tvback);
                back_image = (ImageView) findViewById(R.id.back_image);
                tvBack.setVisibility(View.VISIBLE);
                back_image.setVisibility(View.VISIBLE);
                tvBack.setOnClickListener(this);
                back_image.setOnClickListener(this);
                swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
                swipeRefreshLayout.setOnRefreshListener(this);
                tvCouponMoney = (TextView) findViewById(R.id.tvCouponMoney);
                tvParkName = (TextView) findViewById(R.id.tvParkName);
                tvLicence = (TextView) findViewById(R.id.tvLicence);
                tvDate = (TextView) findViewById(R.id.tvDate);
                tvTiming = (TextView) findViewById(R.id.tvTiming);
                tvParkMoney = (TextView) findViewById(R.id.tvParkMoney);
                tvParkMoneyDecimals = (TextView) findViewById(R.id.tvParkMoneyDecimals);
                tvCouponNum = (TextView) findViewById(R.id.tvCouponNum);
                tvCouponInfo = (TextView) findViewById(R.id.tvCouponInfo);
                tvPayInfo = (TextView) findViewById(R.id.tvPayInfo);
                tvPayRule = (TextView) findViewById(R.id.tvPayRule);
                btnPay = (Button) findViewById(R.id.btnPay);
                btnPay.setOnClickListener(this);
                btnCoupon.setOnClickListener(this);
                // Index 0 is the parking summary. The ListAdapter constructor below leaves it out
                // of its own copy of the coupons.
                final ParkingInfo r = mDataSource.get(0);

                tvParkName.setText(r.getParkName());
                tvLicence.setText("(" + r.getLicence() + ")");
                tvTiming.setText(r.getTiming());
                tvDate.setText("开始停车时间:" + r.getDate());
                tvParkMoney.setText(r.getMoney());
                needPayMoney = tvParkMoney.getText().toString();
                tvCouponNum.setText(r.getCouponNum() + "张");

                // Only the exact string "0.00" disables payment here. "0" or "0.0" would leave the
                // button as the layout defines it.
                try {
                    if(r.getMoney().equals("0.00")){
                        btnPay.setBackgroundResource(R.mipmap.settlement_nopay);
                        btnPay.setEnabled(false);
                    }
                } catch (Exception e) {

                }
                // A value of 1 puts the used coupon's value on btnCoupon and hides the coupon
                // count. A value of -1 relabels the pay line. Other values keep the layout's
                // texts.
                if (r.getIsCoupon() == 1) {
                    tvCouponInfo.setText("优惠券使用");
                    tvCouponNum.setVisibility(View.GONE);
                    btnCoupon.setText("优惠" + r.getUsedCouponValue() + "元");
                    couponMoney = r.getUsedCouponValue();

                    try {
                        // For example, money "3.00" with a coupon value of "5" gives 3.0 <= 5.0,
                        // so payment is disabled. A parse failure is swallowed and leaves the
                        // button as it is.
                        if (Float.parseFloat(r.getMoney()) <= Float
                                .parseFloat(r.getUsedCouponValue())) {
                            btnPay.setBackgroundResource(R.mipmap.settlement_nopay);
                            btnPay.setEnabled(false);
                        }
                    } catch (Exception e) {

                    }

                } else if (r.getIsCoupon() == -1) {
                    tvPayInfo.setText("额外费用");
                    tvCouponInfo.setVisibility(View.GONE);
                    tvCouponNum.setVisibility(View.GONE);
                }
                // Read later by the rlpay click, which opens the rule screen for this parking ID.
                parkingId = r.getParkID();

                try {
                    tvPayRule.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent();
                            Bundle carinfo = new Bundle();
                            carinfo.putString("parkingId", r.getParkID());
                            go.putExtras(carinfo);
                            go.setClass(Pay2Activity.this,
                                    ParkingRuleActivity.class);
                            startActivity(go);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }
                    });
                }catch (Exception e) {
                }

                // This check runs last, so the grey disabled state wins over both earlier button
                // states.
                if ((Boolean) objects[0]) {
                    btnPay.setBackgroundResource(R.mipmap.control_button_gray);
                    btnPay.setEnabled(false);
                }

                // The adapter copies the coupons, so mDataSource and objects[1] keep the summary.
                listAdapter = new ListAdapter(getBaseContext(), mDataSource);
                mListView.setAdapter(listAdapter);
            }catch (Exception e){

            }
        }

    }

    @Override
    protected void onDestroy() {
        // The handler is cleared only if it still belongs to this instance, so destroying an older
        // instance after a newer one was created does not detach the newer one.
        if (handlerStatic == handler) {
            handlerStatic = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates a separate layout and sets it as the content view before the lookups, so the
     * layout is shown even if filling it stops part way.
     */
    void ini() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.activity_pay2, null);
        setContentView(v);
        try {

        ((TextView)findViewById(R.id.title)).setText("停车结算");

        rlpay = (RelativeLayout) findViewById(R.id.rlpay);
        rlpay.setOnClickListener(this);
        mListView = (ListView) v.findViewById(R.id.lvList);
        btnCoupon = (Button) findViewById(R.id.btnCoupon);
        tvBack = (TextView) findViewById(R.id.tvback);
        back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvCouponMoney = (TextView) findViewById(R.id.tvCouponMoney);
        tvParkName = (TextView) findViewById(R.id.tvParkName);
        tvLicence = (TextView) findViewById(R.id.tvLicence);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTiming = (TextView) findViewById(R.id.tvTiming);
        tvParkMoney = (TextView) findViewById(R.id.tvParkMoney);
        tvParkMoneyDecimals = (TextView) findViewById(R.id.tvParkMoneyDecimals);
        tvCouponNum = (TextView) findViewById(R.id.tvCouponNum);
        tvCouponInfo = (TextView) findViewById(R.id.tvCouponInfo);
        tvPayInfo = (TextView) findViewById(R.id.tvPayInfo);
        tvPayRule = (TextView) findViewById(R.id.tvPayRule);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);
        // On the call from onCreate before any reply, mDataSource is still null, so this throws.
        // The catch then leaves the bare layout. The later call from GET_PAY_INFO runs with the
        // parsed list.
        final ParkingInfo r = mDataSource.get(0);

        tvParkName.setText(r.getParkName());
        tvLicence.setText("(" + r.getLicence() + ")");
        tvTiming.setText(r.getTiming());
        tvDate.setText("开始停车时间:" + r.getDate());
        tvParkMoney.setText(r.getMoney());
        needPayMoney = tvParkMoney.getText().toString();
        tvCouponNum.setText(r.getCouponNum() + "张");

        try {
            // A fresh layout starts from its own button state, so this method only ever disables
            // payment and never re-enables it.
            if(r.getMoney().equals("0.00")){
                btnPay.setBackgroundResource(R.mipmap.settlement_nopay);
                btnPay.setEnabled(false);
            }
        } catch (Exception e) {

        }
        // Same branching as the cached path in onCreate: 1 shows the used coupon's value and may
        // block payment, and -1 relabels the pay line.
        if (r.getIsCoupon() == 1) {
            tvCouponInfo.setText("优惠券使用");
            tvCouponNum.setVisibility(View.GONE);
            btnCoupon.setText("优惠" + r.getUsedCouponValue() + "元");
            couponMoney = r.getUsedCouponValue();

            try {
                // For example, money "2.00" against coupon "2.00" is equal, so payment is
                // disabled. A parse failure is swallowed.
                if (Float.parseFloat(r.getMoney()) <= Float
                        .parseFloat(r.getUsedCouponValue())) {
                    btnPay.setBackgroundResource(R.mipmap.settlement_nopay);
                    btnPay.setEnabled(false);
                }
            } catch (Exception e) {

            }

        } else if (r.getIsCoupon() == -1) {
            tvPayInfo.setText("额外费用");
            tvCouponInfo.setVisibility(View.GONE);
            tvCouponNum.setVisibility(View.GONE);
        }
        parkingId = r.getParkID();

        try {
            tvPayRule.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent go = new Intent();
                    Bundle carinfo = new Bundle();
                    carinfo.putString("parkingId", r.getParkID());
                    go.putExtras(carinfo);
                    go.setClass(Pay2Activity.this,
                            ParkingRuleActivity.class);
                    startActivity(go);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            });
        }catch (Exception e) {
        }

        // Checked last, so objects[0] true always ends with the grey disabled button.
        if ((Boolean) objects[0]) {
            btnPay.setBackgroundResource(R.mipmap.control_button_gray);
            btnPay.setEnabled(false);
        }

        // A new adapter is built on every call, with its own copy of the coupons.
        listAdapter = new ListAdapter(getBaseContext(), mDataSource);
        mListView.setAdapter(listAdapter);
        }catch (Exception e){

        }
    }

    /**
     * Stays empty until a summary has been shown. The rlpay click sends whatever value it holds.
     */
    private String parkingId = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens SelectPayActivity for request code 1, whose result onActivityResult handles. It
        // passes the shown amount, couponMoney under the key "counpmoney" (null if no coupon was
        // ever reported in use) and the plate.
        case R.id.btnPay:
            try {

                    Bundle info = new Bundle();
                    info.putString("money", tvParkMoney.getText().toString());
                    info.putString("counpmoney", couponMoney);
                    info.putString("platenum", platenum);
                    Intent intent = new Intent()
                            .setClass(this, SelectPayActivity.class)
                            .putExtras(info);
                    startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                MobclickAgent.onEvent(mContext, "clickPayBtn");
            } catch (Exception e) {
                Log.i("PayActivity支付错误", e.getMessage());
            }
            break;
        // Sends the parkingId field, so it reflects the summary from the last ini() or onCreate
        // fill, not later refreshes.
        case R.id.rlpay:
            Intent go = new Intent();
            Bundle carinfo = new Bundle();
            carinfo.putString("parkingId", parkingId);
            go.putExtras(carinfo);
            go.setClass(Pay2Activity.this, ParkingRuleActivity.class);
            startActivity(go);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

            break;
        // Both back views close the screen with the reverse slide animation.
        case R.id.back_image:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

            break;
        case R.id.tvback:
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            break;
        default:
            break;
        }
    }

    /**
     * Shared by menuWindow and every confirmation popup, so it dispatches on view IDs from both.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.imgbtnUnionPay:
                MobclickAgent.onEvent(mContext, "unnionPay");
                menuWindow.dismiss();
                // The reply goes to the UPPAY case, which starts the payment plugin.
                myHttp.getJson(handler, UPPAY, "mypay.php?act=pay&version=2.0&platenum="
                        + platenum, 3000, true);
                break;
            // This button and the next only dismiss the menu and show a toast, and send no
            // request.
            case R.id.imgbtnWeChatPay:
                MobclickAgent.onEvent(mContext, "wechatPay");
                menuWindow.dismiss();
                Toast.makeText(Pay2Activity.this, "微信支付", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.imgbtnAliPay:
                MobclickAgent.onEvent(mContext, "aliPay");
                menuWindow.dismiss();
                Toast.makeText(Pay2Activity.this, "", Toast.LENGTH_SHORT)
                        .show();
                break;
            // Sends the couponid stored by the last row click. The list is cleared at once, and
            // the loading dialog stays until the USE_COUPON reply. If that reply reports failure,
            // the list stays empty until a later refresh.
            case R.id.btnConfirm:
                loadingDialog.show();
                listAdapter.dataSource.clear();
                listAdapter.notifyDataSetChanged();
                myHttp.getJson(handler, USE_COUPON,
                        "mycoupon.php?act=use&platenum="
                                + platenum + "&couponnum=" + couponid, 3000, true);
                confirmPw.dismiss();
                break;
            // Both buttons only close the confirmation popup.
            case R.id.btnConfirmforinfo:
                confirmPw.dismiss();
                break;
            case R.id.btnCancel:
                confirmPw.dismiss();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning without a result Intent ends here, so no dialog is shown.
        if (data == null) {
            return;
        }
        switch (requestCode) {
        case 1:
            // Matched case-insensitively against "success", "fail" and "cancel". Any other string
            // shows nothing.
            String str = data.getExtras().getString("pay_result");
            LayoutInflater.from(this).inflate(R.layout.activity_pay2, null);
            // On success the button is disabled and the list cleared at once, before the
            // GET_PAY_INFO_FRESH reply redraws everything from the server.
            if (str.equalsIgnoreCase("success")) {
                new SweetAlertDialog(Pay2Activity.this)
                    .setTitleText("提  醒")
                    .setContentText(Constant.completeinfo)
                    .setConfirmText("确  定")
                    .show();
                btnPay.setBackgroundResource(R.mipmap.control_button_gray);
                btnPay.setEnabled(false);
                listAdapter.dataSource.clear();
                listAdapter.notifyDataSetChanged();
                myHttp.getJson(handler, GET_PAY_INFO_FRESH,
                        "mypay.php?act=preview&platenum=" + platenum, 5000, true);
            } else if (str.equalsIgnoreCase("fail")) {
                new SweetAlertDialog(Pay2Activity.this)
                    .setTitleText("提  醒")
                    .setContentText("支付失败！")
                    .setConfirmText("确  定")
                    .show();
            } else if (str.equalsIgnoreCase("cancel")) {
                new SweetAlertDialog(Pay2Activity.this)
                    .setTitleText("提  醒")
                    .setContentText("你已取消了本次订单的支付！")
                    .setConfirmText("确  定")
                    .show();
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {

        // Uses the same REFRESH path as the static refresh(), so both swipe and external refreshes
        // end in GET_PAY_INFO_FRESH, which stops the spinner.
        handler.sendEmptyMessageDelayed(REFRESH, 0);
    }

    /**
     * Lists the coupons only. Its list is a separate copy, which btnConfirm and a successful
     * payment clear directly, and GET_PAY_INFO_FRESH replaces.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context mContext;
        private ArrayList<ParkingInfo> dataSource;
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;

        /**
         * The source must hold at least the summary entry, since subList(1, 0) on an empty list
         * throws IllegalArgumentException. A source of three entries gives two coupon rows, and a
         * source of one gives none.
         */
        public ListAdapter(Context context, ArrayList<ParkingInfo> source) {

            this.mContext = context;
            // the first entry holds the parking summary, the rest are coupons; the shared list keeps it
            this.dataSource = new ArrayList<ParkingInfo>(source.subList(1, source.size()));
        }

        @Override
        public int getCount() {
            // The list is never set to null in the shown code, but a null list would count as zero
            // rows.
            return dataSource != null ? dataSource.size() : 0;
        }

        @Override
        public ParkingInfo getItem(int position) {
            return dataSource != null ? dataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row inflates item_pay_coupon and caches its views in a ViewHolder tag. A
            // recycled row skips this and reuses the tag.
            if (convertView == null) {
                final ViewHolder viewHolder = new ViewHolder();
                // Sets the activity's inflater field, which the row click below uses to inflate
                // the popup's anchor view.
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.item_pay_coupon, parent,
                        false);
                viewHolder.rlCoupon = (RelativeLayout) convertView
                        .findViewById(R.id.rlCoupon);
                viewHolder.tvCouponMoney = (TextView) convertView
                        .findViewById(R.id.tvCouponMoney);
                viewHolder.tvEndDate = (TextView) convertView
                        .findViewById(R.id.tvEndDate);
                viewHolder.tvCouponName = (TextView) convertView
                        .findViewById(R.id.tvCouponName);

                convertView.setTag(viewHolder);

            }
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final ParkingInfo r = getItem(position);

            // The background and title depend on keywords in the coupon name. Names containing
            // neither keyword get the layout's defaults, also on a recycled row.
            if (r.getCouponname().contains("建行")) {
                viewHolder.rlCoupon
                        .setBackgroundResource(R.mipmap.coupon_ccb);
                viewHolder.tvCouponName.setText("建设银行优惠券");
            } else if (r.getCouponname().contains("银联")) {
                viewHolder.rlCoupon
                        .setBackgroundResource(R.mipmap.coupon_union);
                viewHolder.tvCouponName.setText("银联优惠券");
            } else {
                viewHolder.rlCoupon.setBackgroundColor(0xFFFFB74D);
                viewHolder.tvCouponName.setText("停车优惠券");
            }

            // A failure while setting the amount or end date shows its message as a toast and
            // still returns the row.
            try {
                viewHolder.tvCouponMoney.setText(r.getCouponMoney());
                viewHolder.tvEndDate.setText(r.getEndDate() + "过期");
            } catch (Exception err) {
                Toast.makeText(Pay2Activity.this, err.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            try {
                // The listener is attached again on every bind, so it captures this position's
                // coupon rather than the one the recycled view first showed.
                viewHolder.rlCoupon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Money "0" or "0.00" only shows a notice. Any other text offers the
                        // confirmation.
                        if (!needPayMoney.equals("0") && !needPayMoney.equals("0.00")) {
                            try {
                                View v1 = inflater.inflate(R.layout.activity_pay,
                                        null);
                                // The coupon ID is stored before the popup opens, because
                                // btnConfirm in itemsOnClick reads the field rather than this row.
                                couponid = r.getCouponid();
                                confirmPw = new ConfirmPopupWindow(
                                        Pay2Activity.this,
                                        itemsOnClick,
                                        "是否确认使用优惠券?",
                                        true);
                                confirmPw.showAtLocation(v1, Gravity.CENTER,
                                        0, 0);
                            } catch (Exception e) {
                                Log.i("PayActivity支付错误", e.getMessage());
                            }
                        }else{
                            Toast.makeText(Pay2Activity.this, "0元无需使用优惠券!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } catch (Exception err) {
                err.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds one row's looked-up views so a recycled row skips the findViewById calls.
         */
        private class ViewHolder {
            private RelativeLayout rlCoupon;
            private TextView tvCouponMoney, tvEndDate, tvCouponName;
        }
    }
}
