/*
 * Runs the app's home screen: on create it asks the server for the user's cars and shows each one
 * as a card in an auto-scrolling pager, and tapping a card opens either the add-car screen or that
 * car's detail screen. Every MyHttp.getJson call here passes the same Handler, which gets the
 * reply under the request code given as msg.what, parses it through MyJson and opens the next
 * screen. The banners list backs the pager adapter, and onActivityResult edits the card at the
 * pager's current index and then sets the adapter again. A popup menu, opened and closed by
 * btnHome and sized to end below the indicator, holds the per-car actions and routes them through
 * mainItemsOnClick.
 */
package com.brarano.parking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brarano.parking.adapter.RecyclingPagerAdapter;
import com.brarano.parking.base.AppManager;
import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.MyCarRecord;
import com.brarano.parking.common.RePay;
import com.brarano.parking.jpush.SetJPushInfo;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.SetImageDark;
import com.brarano.parking.utils.UIUtils;
import com.brarano.parking.widget.AutoScrollViewPager;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.brarano.parking.widget.CustomTwoBtnDialog;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.LeftMenuPopupWindow;
import com.brarano.parking.widget.MainPopupWindow;
import com.brarano.parking.widget.ad.AdManager;
import com.brarano.parking.widget.ad.bean.AdInfo;
import com.brarano.parking.widget.ad.transformer.DepthPageTransformer;
import com.brarano.parking.widget.indicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Application context assigned in ini(); the pager adapter inflates with it and the card click
     * intents are built from it.
     */
    private Context context;
    /**
     * Shown before the pay, history and violation requests, and dismissed by the matching handler
     * case whether parsing succeeds or fails.
     */
    DialogLoading loadingDialog;
    /**
     * One MyCarRecord per pager page. The adapter reads this field directly on every getCount and
     * getView, so reassigning it in GET_MYCAR, or editing it in onActivityResult, takes effect
     * once the adapter is set on the pager again.
     */
    private ArrayList<MyCarRecord> banners = new ArrayList<>();
    private ImageButton imgBtnParkRecord, imgBtnPay, btnHome, userImage;
    private AutoScrollViewPager myViewPager;
    private ProgressBar pbLoading;
    private View mainView;
    /**
     * animation turns btnHome from 0 to 90 degrees when the popup opens, and animationback turns
     * it back when it closes; fillAfter holds the final angle between the two.
     */
    private RotateAnimation animation, animationback;
    private ImagePagerAdapter imagePagerAdapter;
    private CirclePageIndicator myIndicator;
    private MainPopupWindow mainPopupWindow;
    private DrawerLayout drawerLayout;
    private LeftMenuPopupWindow leftMenuPopupWindow;
    private ConfirmPopupWindow confirmPw;
    /**
     * Set just before a request goes out, so the handler case that runs later, when the reply
     * arrives, knows which plate (and VIN) the reply belongs to.
     */
    private String currentPlatenum, currentCarvin;
    /**
     * Filled by getLocationOnScreen with x at index 0 and y at index 1; only the y value is used,
     * to size the popup.
     */
    private int[] position = new int[2];
    /**
     * Whether the popup is open. btnHome flips it, and adding a car resets it when it closes the
     * popup, so the button's rotation stays in step with the popup.
     */
    private boolean ishow = false;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it.
     */
    private long exitTime = 0;
    private MyHttp myHttp = new MyHttp(this);
    private MyJson myJson = new MyJson(this);
    private AlertView mAlertViewExt;

    // 查询
    private static final int GET_MYCAR = 2;
    /**
     * These values travel to MyHttp and come back as msg.what in the handler's switch. They must
     * stay distinct from MSG_SET_ALIAS and from the 99 failure case handled in the same switch.
     */
    private static final int CAR_IS_IN_PARK = 3;
    private static final int GET_PARKING_HISTORY = 4;
    private static final int GET_REPAY_INFO = 5;
    private static final int GET_QUERY_VIOLATION = 6;

    //************************************极光参数*********************************************
    private static final String TAG = "JPush";
    /**
     * Posted to the same handler as the request codes, so its value has to stay clear of 2 to 6
     * and 99.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Receives JPush's answer to setAliasAndTags, which the handler's MSG_SET_ALIAS case starts. A
     * 0 only logs success, 6002 may schedule a retry, and any other code is logged as an error
     * with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // A retry is queued only while the device is connected; offline, the alias is
                    // left unset until the next time setAlias runs.
                    if (SetJPushInfo.isConnected(getApplicationContext())) {
                        // Timeout code 6002 posts MSG_SET_ALIAS again after 1000 * 60 = 60000 ms
                        // with the same alias. The handler calls back into this callback, so each
                        // further timeout schedules another try. Retries stop on success, on
                        // another error code, when there is no network, or at onDestroy.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }
    };
    //************************************极光参数*********************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.setUpdateOnlyWifi(false);// 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
        UmengUpdateAgent.update(this);//启用友盟自动更新功能
        // The inflated root is kept in a field because mainPopupWindow.showAtLocation needs it as
        // the parent view when the popup opens.
        mainView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(mainView);
        // options is not declared in this class, so it comes from BaseActivity. It is built before
        // the first request because getView passes it to every displayImage call. The car
        // placeholder covers the loading, empty-URI and failure states, and RGB_565 uses two bytes
        // per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.car_normal_unpress)//加载完成之前显示的默认图调
                .showImageForEmptyUri(R.mipmap.car_normal_unpress)
                .showImageOnFail(R.mipmap.car_normal_unpress)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Must run before the request below. The GET_MYCAR reply uses pbLoading, myViewPager,
        // myIndicator, mainPopupWindow and btnHome, and all of them are assigned in ini().
        ini();
        // Fetches the car list. The parsed reply arrives in the handler as GET_MYCAR, which fills
        // banners and builds the pager.
        myHttp.getJson(handler, GET_MYCAR, "mycar.php?act=list&version=2.1", 3000, true);

        //弹出活动广告窗口
        initData();

        //显示引导图
        setGuideResId(R.mipmap.main_guide, itemsOnClick);

//        ************************************360升级*******************************************
        UpdateHelper.getInstance().init(getApplicationContext(), Color.parseColor("#fe575f"));
        UpdateHelper.getInstance().setDebugMode(true);
        long intervalMillis = 2000;
        // The interval of 2000 ms set above is passed to the update check for this package name.
        UpdateHelper.getInstance().autoUpdate("com.brarano.parking", false, intervalMillis);
//        ************************************360升级*******************************************
    }

    /**
     * Shows the ad dialog only when Constant.advList holds at least one entry. Tapping an ad image
     * opens ADActivity with that ad's URL under "url" and then closes the dialog.
     */
    private void initData() {
        if (Constant.advList.size() > 0) {
            AdManager adManager = new AdManager(this, Constant.advList);
            adManager.setOverScreen(true)
                    .setOnImageClickListener(new AdManager.OnImageClickListener() {
                        @Override
                        public void onImageClick(View view, AdInfo advInfo) {
                            Bundle carinfo = new Bundle();
                            carinfo.putString("url", advInfo.getUrl());
                            startActivity(new Intent().setClass(MainActivity.this, ADActivity.class).putExtras(carinfo));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            adManager.dismissAdDialog();
                        }
                    }).setPageTransformer
                    (new DepthPageTransformer());
            adManager.showAdDialog(AdManager.ANIM_LEFT_TO_RIGHT);
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
    }

    /**
     * Checks the alias with SetJPushInfo and shows a toast if it is rejected. Otherwise it posts
     * MSG_SET_ALIAS to the handler, the same path the timeout retry in mAliasCallback uses, so
     * every JPush call is made from handleMessage.
     */
    private void setAlias(String alias) {
        try {
            if (!SetJPushInfo.isValidTagAndAlias(alias)) {
                Toast.makeText(this, "设置推送alias失败", Toast.LENGTH_SHORT).show();
                return;
            }
            handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
        } catch (Exception e) {

        }
    }

    /**
     * Binds the views, builds the popup and both rotations, adds the footer to the left drawer,
     * and registers the push alias and the analytics user. btnHome starts disabled and is enabled
     * only when GET_MYCAR delivers a car list, because its click reads banners at the pager's
     * current index.
     */
    void ini() {
        if (Constant.isDebugMode) {
            Toast.makeText(this, "当前为debug模式", Toast.LENGTH_SHORT).show();
        }
        // Every button in the popup reports to mainItemsOnClick, and Constant.is_activity is read
        // once, at the moment the popup is built here.
        mainPopupWindow = new MainPopupWindow(this, mainItemsOnClick, "0", Constant.is_activity);
        // Pivot values of 0.5 relative to the view itself rotate the button around its own centre,
        // over 400 ms.
        animation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(400);

        animationback = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationback.setFillAfter(true);
        animationback.setDuration(400);
        loadingDialog = new DialogLoading(this);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        LayoutInflater mFootInflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and then added to leftDrawer. Its phone text is
        // handled by this activity's onClick under R.id.tv_phone.
        View mFootLayout = mFootInflater.inflate(R.layout.foot_leftmenu, null);
        TextView tvPhone = (TextView) mFootLayout.findViewById(R.id.tv_phone);
        tvPhone.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.leftDrawer)).addView(mFootLayout);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("一咻停车");

        context = getApplicationContext();
        imgBtnParkRecord = (ImageButton) findViewById(R.id.imgBtnParkRecord);
        imgBtnPay = (ImageButton) findViewById(R.id.imgBtnPay);
        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setEnabled(false);
        btnHome.setOnClickListener(this);

        imgBtnPay.setOnClickListener(this);
        imgBtnParkRecord.setOnClickListener(this);
        userImage = (ImageButton) findViewById(R.id.user_image);
        userImage.setOnClickListener(this);
        // Applied to the three image buttons so each one gets the pressed-state look that the
        // popup's activity button also gets.
        SetImageDark.setImageStateDark(userImage);
        SetImageDark.setImageStateDark(imgBtnPay);
        SetImageDark.setImageStateDark(imgBtnParkRecord);

        myViewPager = (AutoScrollViewPager) findViewById(R.id.myViewPager);
        myIndicator = (CirclePageIndicator) findViewById(R.id.myIndicator);

        //********************设置极光用户别名****************************
        setAlias(Constant.user);
        MobclickAgent.onProfileSignIn(Constant.user);//友盟统计用户
    }

    /**
     * Produces one page per banners entry. A record that passes the == "null" plate check is drawn
     * as an add-car card with a prompt, and any other record is drawn as a car card showing its
     * plate. The card click opens either CarAdd2Activity or CarInfo2Activity.
     */
    public class ImagePagerAdapter extends RecyclingPagerAdapter {
        private Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        private int getPosition(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag, so findViewById runs only
         * when a view is first inflated. The click listener is replaced on every call, so a
         * recycled view always opens the record at the position it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyCarRecord record = banners.get(position);
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_viewflow_con, null);
                //1、找到控件
                mViewHolder.framelayout = (FrameLayout) convertView.findViewById(R.id.framelayout);
                mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.view_flow_image);
                mViewHolder.tvlicence = (TextView) convertView.findViewById(R.id.view_flow_licence);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder finalViewHolder = mViewHolder;
            //2、对控件进行数据的设置
            if (record.getPlatenum() == "null") {
                try {
                    mImageLoader.displayImage("drawable://" + R.mipmap.card_add, finalViewHolder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finalViewHolder.imageView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                }
                mViewHolder.tvlicence.setText("点击添加车辆");
            } else {
                try {
                    mImageLoader.displayImage("drawable://" + R.mipmap.card_car, finalViewHolder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finalViewHolder.imageView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                }
                mViewHolder.tvlicence.setText(record.getPlatenum());
            }
            // Read back from the TextView after it is filled, so on a car card it matches the
            // record's plate. The add-card branch of the click does not use it.
            final String platenum = mViewHolder.tvlicence.getText().toString();
            //设置点击监听
            mViewHolder.framelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle carinfo = new Bundle();
                    if (record.getPlatenum() == "null") {
                        // Request code 1 sends the new car's data to the add branch of
                        // onActivityResult.
                        startActivityForResult(new Intent().setClass(context, CarAdd2Activity.class).putExtras(carinfo), 1);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else {
                        try {
                            carinfo.putString("from", "MainActivity");
                            carinfo.putString("platenum", platenum);
                            carinfo.putString("isautopay", record.getIsAutoPay());
                            carinfo.putString("cardnum", record.getCardNum());
                            carinfo.putString("card_bank", record.getcard_bank());
                            carinfo.putString("card_type", record.getcard_type());
                            carinfo.putString("card_logo", record.getcard_logo());
                            carinfo.putString("card_back", record.getcard_back());
                            carinfo.putString("card_font_color", record.getcard_font_color());
                            carinfo.putString("limitamount", record.getlimit_amount());
                            // Request code 0 is also used by the settings screen, so results from
                            // both screens go through the same edit-or-delete branch for the
                            // current card.
                            startActivityForResult(new Intent().setClass(context, CarInfo2Activity.class).putExtras(carinfo), 0);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        } catch (Exception e) {
                            Log.i("跳转错误", e.getMessage());
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private FrameLayout framelayout;
            private ImageView imageView;
            private TextView tvlicence;
        }

    }

    /**
     * Acts only on RESULT_OK. Codes 1 (car added), 0 (car edited or deleted), 99 (arrears paid)
     * and 98 (VIN added for violation lookup) each change the record at the pager's current index,
     * or the list itself, and then either rebind the pager or leave the change for the next click.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://添加车

                    // The "info" extra tells an add result apart; other values of it are ignored
                    // in this branch.
                    if (data.getSerializableExtra("info").toString().contains("add")) {
                        try {
                            String[] cardinfo = (String[]) data.getSerializableExtra("cardinfo");
                            MyCarRecord record = new MyCarRecord(data.getSerializableExtra("platenum").toString(), "", "", data.getSerializableExtra("isautopay").toString(),
                                    data.getSerializableExtra("cardnum").toString(), "0", data.getStringExtra("bankName"), data.getStringExtra("bankCardType"), data.getStringExtra("card_logo"), data.getStringExtra("card_back"), data.getStringExtra("card_font_color"), data.getStringExtra("limitamount"));
                            // Inserting at index 0 makes the new car the first page, and the pager
                            // is left on page 0 below.
                            banners.add(0, record);
                            // Setting the adapter again makes the pager rebuild every page from
                            // banners. The indicator is then bound to the pager once more and
                            // restyled, with the same settings GET_MYCAR applies.
                            myViewPager.setAdapter(imagePagerAdapter);
                            myIndicator.setViewPager(myViewPager);
                            myIndicator.setRadius(10);
                            myIndicator.setOrientation(LinearLayout.HORIZONTAL);
                            myIndicator.setStrokeWidth(2);
                            myIndicator.setSnap(true);
                            myViewPager.setSlideBorderMode(0);
                            myViewPager.setCycle(false);
                            myViewPager.setBorderAnimation(true);
                            myViewPager.setCurrentItem(1);
                            myViewPager.setCurrentItem(0);
                            myViewPager.refreshDrawableState();
                            // Adding a car closes an open popup and turns btnHome back, so ishow
                            // stays false while the popup is hidden.
                            if(mainPopupWindow.isShowing()){
                                ishow = false;
                                mainPopupWindow.dismiss();
                                btnHome.startAnimation(animationback);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 0://修改车辆信息

                    // Removes the current card and lands on the page before it, or on page 0.
                    // Example: with three cars, deleting index 2 leaves two cars and the pager
                    // ends on 1; deleting index 0 ends on 0.
                    if (data.getSerializableExtra("info").toString().contains("delete")) {
                        try {
                            int currentItem = myViewPager.getCurrentItem();
                            banners.remove(currentItem);
                            myViewPager.setAdapter(imagePagerAdapter);
                            myIndicator.setViewPager(myViewPager);
                            myIndicator.setRadius(10);
                            myIndicator.setOrientation(LinearLayout.HORIZONTAL);
                            myIndicator.setStrokeWidth(2);
                            myIndicator.setSnap(true);
                            myViewPager.setSlideBorderMode(0);
                            myViewPager.setCycle(false);
                            myViewPager.setBorderAnimation(true);
                            myViewPager.setCurrentItem(banners.size() - 1);
                            if (currentItem - 1 >= 0) {
                                myViewPager.setCurrentItem(currentItem - 1);
                            } else {
                                myViewPager.setCurrentItem(0);
                            }
                            myViewPager.refreshDrawableState();

                        } catch (Exception e) {
                            Log.i("删除错误", e.getMessage());
                        }
                    } else {
                        // Updates the current record from the returned extras. autoPayMode is
                        // applied first; then a bindCard containing "bindCardNumRemove" forces
                        // auto-pay to "0" and clears the card number, while "bindCardNumAdd"
                        // stores the new number. Any other bindCard value leaves the card number
                        // as it was.
                        try {
                            int currentItem = myViewPager.getCurrentItem();
                            MyCarRecord record = banners.get(currentItem);
                            String isautopay = data.getSerializableExtra("autoPayMode").toString();
                            String cardnum = data.getSerializableExtra("cardnum").toString();
                            record.setIsAutoPay(isautopay);
                            if (data.getSerializableExtra("bindCard").toString().contains("bindCardNumRemove")) {
                                record.setIsAutoPay("0");
                                record.setCardNum("");
                            } else if (data.getSerializableExtra("bindCard").toString().contains("bindCardNumAdd")) {
                                record.setCardNum(cardnum);
                            }
                            record.setcard_bank(data.getSerializableExtra("bankName").toString());
                            record.setcard_type(data.getSerializableExtra("bankCardType").toString());
                            record.setcard_logo(data.getSerializableExtra("card_logo").toString());
                            record.setcard_back(data.getSerializableExtra("card_back").toString());
                            record.setcard_font_color(data.getSerializableExtra("card_font_color").toString());
                            record.setlimit_amount(data.getSerializableExtra("limitamount").toString());
                            // Removing and re-adding puts the same object back at the same index;
                            // the card's position in banners does not change.
                            banners.remove(currentItem);
                            banners.add(currentItem, record);
                            myViewPager.setAdapter(imagePagerAdapter);
                            myIndicator.setViewPager(myViewPager);
                            myIndicator.setRadius(10);
                            myIndicator.setOrientation(LinearLayout.HORIZONTAL);
                            myIndicator.setStrokeWidth(2);
                            myIndicator.setSnap(true);
                            myViewPager.setSlideBorderMode(0);
                            myViewPager.setCycle(false);
                            myViewPager.setBorderAnimation(true);
                            // Jumps to the last page and then back to the edited card, so the
                            // pager ends on currentItem.
                            myViewPager.setCurrentItem(banners.size() - 1);
                            myViewPager.setCurrentItem(currentItem);
                            myViewPager.refreshDrawableState();
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Clears the red dot and sets the current record's unpaid flag to "0". As a
                // result, btnHome's next open hides the dot and the popup's pay button takes the
                // CAR_IS_IN_PARK path instead of the repay one.
                case 99://补缴

                    mainPopupWindow.hideRed();
                    try {
                        int currentItem = myViewPager.getCurrentItem();
                        MyCarRecord record = banners.get(currentItem);
                        record.setIsExistUnpay("0");
                        banners.remove(currentItem);
                        banners.add(currentItem, record);
                    } catch (Exception e) {
                    }
                    break;
                // Stores the VIN returned by QueryViolationAddActivity on the current record. The
                // next violation click then finds a non-empty VIN and sends GET_QUERY_VIOLATION
                // straight away; this branch does not start a query itself.
                case 98://添加违章车辆
                    try {
                        int currentItem = myViewPager.getCurrentItem();
                        MyCarRecord record = banners.get(currentItem);
                        record.setCarvin(data.getSerializableExtra("carvin").toString());
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * UIUtils.isFastClick drops taps that come too close together, so one tap cannot send two
     * requests or toggle the popup twice.
     */
    @Override
    public void onClick(View v) {
        if (UIUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnHome:
                try {
                    final MyCarRecord record = banners.get(myViewPager.getCurrentItem());
                    // The popup's height is the indicator's screen y plus its height. Example: the
                    // indicator at y=800 and 40 px tall gives an 840 px popup, drawn from the top
                    // of the screen down to the indicator's lower edge.
                    myIndicator.getLocationOnScreen(position);
                    // The red dot follows the current card's unpaid flag: "1" shows it, "0" hides
                    // it, and any other value leaves it as it was.
                    if (record.getIsExistUnpay().equals("1")) {
                        mainPopupWindow.showPayRed();
                    } else if (record.getIsExistUnpay().equals("0")) {
                        mainPopupWindow.hideRed();
                    }
                    mainPopupWindow.setHeight(position[1] + myIndicator.getHeight());

                    // A second tap closes the popup and runs the reverse rotation; the return
                    // skips showing the popup again.
                    if (ishow) {
                        ishow = false;
                        mainPopupWindow.dismiss();
                        btnHome.startAnimation(animationback);
                        return;
                    }
                    ishow = true;
                    btnHome.startAnimation(animation);

                    mainPopupWindow.showAtLocation(mainView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

                } catch (Exception e) {

                }
                break;
            case R.id.user_image://侧边栏
                drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.tv_phone://侧边栏电话
                new CustomTwoBtnDialog(this).show();
                break;
            // Unlike the popup's pay button, this one does not check getIsExistUnpay; it always
            // sends the CAR_IS_IN_PARK preview request for the current plate.
            case R.id.imgBtnPay://支付模块
                try {
                    String platenum = banners.get(myViewPager.getCurrentItem()).getPlatenum();
                    // A plate is accepted only if the != checks against the two literals pass and
                    // it has at least two characters. Anything else shows the no-car toast.
                    if ((platenum != "null") & (platenum != "") & (platenum.length() > 1)) {
                        currentPlatenum = platenum;
                        loadingDialog.show();
                        myHttp.getJson(handler, CAR_IS_IN_PARK, "mypay.php?act=preview&version=2.0&platenum=" + platenum, 3000, true);

                    } else {
                        Toast.makeText(MainActivity.this, "无当前车辆", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            // Opens the history screen without a request. The popup's record button, by contrast,
            // first fetches ten records through GET_PARKING_HISTORY.
            case R.id.imgBtnParkRecord://停车历史
                try {
                    String platenum = banners.get(myViewPager.getCurrentItem()).getPlatenum();
                    if ((platenum != "null") & (platenum != "") & (platenum.length() > 1)) {
                        Bundle carinfo = new Bundle();
                        carinfo.putString("platenum", platenum);
                        // An empty list has PayRecordActivity fetch the first page itself.
                        carinfo.putSerializable("list", new ArrayList());
                        startActivity(new Intent().setClass(this, PayRecordActivity.class).putExtras(carinfo));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(MainActivity.this, "无当前车辆", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Created on the main thread as an activity field, so every reply and every alias message is
     * handled on the UI thread and may touch views directly. Each case is picked by msg.what.
     */
    private Handler handler = new Handler() {
        JSONObject result = null;

        @Override
        public void handleMessage(Message msg) {
            try {
                // result is a field, so a message with a null obj leaves the previous reply in
                // place. A MSG_SET_ALIAS message carries a String: the cast throws, the catch
                // swallows it, and result keeps its earlier value.
                if (msg.obj != null) {
                    result = (JSONObject) msg.obj;
                }
            } catch (Exception e) {

            }
            // A fresh Bundle for each message, filled only by the case that starts an activity.
            Bundle carinfo = new Bundle();
            switch (msg.what) {

                //检测车辆
                case GET_MYCAR:
                    // Hides the spinner and parses the reply. Then it sets up the popup's activity
                    // button, adopts the car list if MyJson returned one, and builds the pager. If
                    // objects[3] is null, banners keeps its earlier contents and btnHome stays
                    // disabled.
                    try {
                        pbLoading.setVisibility(View.GONE);
                        Object[] objects = myJson.getMyCar(result);
                        //车辆、停车icon显示
                        if (Constant.activity_is_open.equals("1")) {
                            if (Constant.activity_name.equals("建行活动")) {
                                mainPopupWindow.imgBtnActivity.setBackgroundResource(R.mipmap.activity_bank);
                                SetImageDark.setImageStateDark(mainPopupWindow.imgBtnActivity);//设置点击状态
                                mainPopupWindow.tvActivity.setText(Constant.activity_name);
                                mainPopupWindow.imgBtnActivity.setVisibility(View.VISIBLE);
                            }
                            mImageLoader.loadImage(Constant.activity_pic, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @SuppressWarnings("deprecation")
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // View.setBackground needs API 16, which is what the TargetApi
                                    // annotation on this method marks.
                                    mainPopupWindow.imgBtnActivity.setBackground(CommonFunction.bitmapToDrawable(bitmap, MainActivity.this));
                                    SetImageDark.setImageStateDark(mainPopupWindow.imgBtnActivity);//设置点击状态
                                    mainPopupWindow.tvActivity.setText(Constant.activity_name);
                                    mainPopupWindow.imgBtnActivity.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                }
                            });
                        } else {
                            mainPopupWindow.imgBtnActivity.setVisibility(View.VISIBLE);
                            mainPopupWindow.tvActivity.setText("咻");
                        }

                        // objects[1] becomes Constant.is_activity only together with the list. The
                        // popup was built in ini(), so it does not see this value.
                        if (objects[3] != null){
                            Constant.is_activity = objects[1].toString();
                            banners = (ArrayList<MyCarRecord>) objects[3];
                            btnHome.setEnabled(true);
                        }
                        imagePagerAdapter = new ImagePagerAdapter(context);
                        myViewPager.setAdapter(imagePagerAdapter);
                        myIndicator.setViewPager(myViewPager);
                        myIndicator.setRadius(10);
                        myIndicator.setOrientation(LinearLayout.HORIZONTAL);
                        myIndicator.setStrokeWidth(2);
                        // A negative margin makes neighbouring pages overlap by 100 pixels, so the
                        // edges of the next and previous cards show.
                        myViewPager.setPageMargin(-100);
                        myIndicator.setSnap(true);
                        myViewPager.setSlideBorderMode(0);
                        myViewPager.setCycle(false);
                        myViewPager.setBorderAnimation(true);
                        myViewPager.setVisibility(View.VISIBLE);
                        myIndicator.setVisibility(View.VISIBLE);

                        // With no cars on the account, the add-car screen opens at once under
                        // request code 1, and its result inserts the first card.
                        if (result.getInt("carnum") == 0) {
                            startActivityForResult(new Intent().setClass(context, CarAdd2Activity.class).putExtras(carinfo), 1);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }

                    } catch (Exception e) {

                    }
                    break;

                // Parses the preview for currentPlatenum. If objects[1] is present, the whole
                // array goes to Pay2Activity through its static fields objects and isLoaded, and
                // only the plate goes in the Bundle. The loading dialog closes on every path.
                case CAR_IS_IN_PARK://检测车辆状态
                    try {
                        Object[] objects = myJson.isInPark(result, currentPlatenum);
                        if (objects[1] != null) {
                            carinfo.putString("platenum", currentPlatenum);
                            Pay2Activity.objects = objects;
                            Pay2Activity.isLoaded = 1;
                            startActivity(new Intent().setClass(getBaseContext(), Pay2Activity.class).putExtras(carinfo));
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Opens RepayActivity with the parsed RePay under request code 99. Its OK result
                // clears the unpaid flag on the current card.
                case GET_REPAY_INFO://获取重新支付信息
                    try {
                        RePay rePayInfo = myJson.getRepay(result);
                        if (rePayInfo != null) {
                            carinfo.putSerializable("rePayInfo", rePayInfo);
                            startActivityForResult(new Intent().setClass(MainActivity.this, RepayActivity.class).putExtras(carinfo), 99);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                    }
                    break;

                // Hands PayRecordActivity the first page already parsed as objects[1]. The
                // main-layout record button hands it an empty list instead.
                case GET_PARKING_HISTORY://获取停车记录
                    Object[] objects = myJson.getPayRecord(result);
                    if (objects != null) {
                        carinfo = new Bundle();
                        carinfo.putString("platenum", currentPlatenum);
                        carinfo.putSerializable("list", (ArrayList) objects[1]);
                        startActivity(new Intent().setClass(MainActivity.this, PayRecordActivity.class).putExtras(carinfo));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                    loadingDialog.dismiss();
                    break;
                case GET_QUERY_VIOLATION:
                    // Reuses the objects variable declared in the case above, since all cases of a
                    // switch share one scope.
                    objects = myJson.getQueryViolationRecord(result);
                    if (objects != null) {
                        carinfo = new Bundle();
                        carinfo.putString("platenum", currentPlatenum);
                        carinfo.putString("carvin", currentCarvin);
                        carinfo.putSerializable("list", (ArrayList) objects[1]);
                        startActivity(new Intent().setClass(MainActivity.this, QueryViolationRecordActivity.class).putExtras(carinfo));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                    loadingDialog.dismiss();
                    break;
                // msg.obj is the alias String posted by setAlias or by the retry in
                // mAliasCallback. No tags are set, and the answer comes back in mAliasCallback.
                case MSG_SET_ALIAS:
                    try {
                        //调用JPush API设置Alias
                        JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    } catch (Exception e) {

                    }
                    break;
                // A failure (99) only closes the loading dialog.
                case 99:
                    loadingDialog.dismiss();
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Steps through the two guide images. Tapping the first clears the image caches and shows the
     * second. Tapping the second opens Coupon3Activity with an empty plate and then removes the
     * guide through main_RemoveGuide2_AndSave.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.guideImage://隐藏第一张引导图
                    try {
                        mImageLoader.clearMemoryCache();
                        mImageLoader.clearDiscCache();
                    } catch (Exception e) {
                    }
                    main_RemoveGuide1_Addguide2();
                    break;
                case R.id.guideImage2://隐藏第二张引导图
                    Bundle carinfo = new Bundle();
                    carinfo.putString("platenum", "");
                    startActivity(new Intent().setClass(MainActivity.this, Coupon3Activity.class).putExtras(carinfo));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    main_RemoveGuide2_AndSave();
                    break;
            }
        }
    };
    /**
     * Reads the current card before the switch, including for buttons that never use it. It relies
     * on the popup opening only after btnHome has found a card at that index.
     */
    private View.OnClickListener mainItemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            final MyCarRecord record = banners.get(myViewPager.getCurrentItem());
            // Stays "0" only in cases that never read a plate; every plate-based case overwrites
            // it from the record.
            String platenum = "0";
            Bundle carinfo = new Bundle();
            switch (v.getId()) {
                case R.id.imgBtnParkRecord://停车记录
                    MobclickAgent.onEvent(mContext, "clickParkRecordBtn");
                    platenum = record.getPlatenum();
                    if ((platenum != "null") & (platenum != "") & (platenum.length() > 1)) {
                        currentPlatenum = platenum;
                        loadingDialog.show();
                        // Asks for the plate's history with num=10; the reply goes to
                        // GET_PARKING_HISTORY, which opens PayRecordActivity with that list.
                        myHttp.getJson(handler, GET_PARKING_HISTORY, "mycar.php?act=historylist&num=10&platenum=" + platenum, 10000, true);

                    } else {
                        Toast.makeText(MainActivity.this, "无当前车辆", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.imgBtnPay://支付模块
                    MobclickAgent.onEvent(mContext, "clickPayBtn");
                    platenum = record.getPlatenum();
                    // A card whose unpaid flag is "0" goes through the preview; any other value
                    // fetches the unpaid order for repayment, with no plate check and no loading
                    // dialog.
                    if (record.getIsExistUnpay().equals("0")) {
                        if ((platenum != "null") & (platenum != "") & (platenum.length() > 1)) {
                            currentPlatenum = platenum;
                            loadingDialog.show();
                            myHttp.getJson(handler, CAR_IS_IN_PARK, "mypay.php?act=preview&version=2.0&platenum=" + platenum, 3000, true);
                        } else {
                            Toast.makeText(MainActivity.this, "无当前车辆", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        myHttp.getJson(handler, GET_REPAY_INFO, "mypay.php?act=getunpay&version=2.1&platenum=" + platenum, 3000, true);
                    }
                    break;
                case R.id.imgShare://分享
                    MobclickAgent.onEvent(mContext, "clickShareBtn");
                    startActivity(new Intent().setClass(MainActivity.this, ShareActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.imgActivity://活动
                    MobclickAgent.onEvent(mContext, "clickActivityBtn");
                    startActivity(new Intent().setClass(MainActivity.this, ActivityActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.imgBtnMessage://消息

                    MobclickAgent.onEvent(mContext, "clickMessageBtn");
                    startActivity(new Intent().setClass(MainActivity.this, XiuxiquActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.imgBtnQueryViolation://违章查询
                    MobclickAgent.onEvent(mContext, "clickQueryViolationBtn");
                    platenum = record.getPlatenum();
                    if ((platenum != "null") & (platenum != "") & (platenum.length() > 1)) {
                        currentPlatenum = platenum;
                        currentCarvin = record.getCarvin();
                        // An empty VIN opens QueryViolationAddActivity under request code 98 so
                        // the user can enter one. Otherwise the plate and VIN are sent straight to
                        // the violation query.
                        if (currentCarvin.equals("")) {
                            startActivityForResult(new Intent().setClass(MainActivity.this, QueryViolationAddActivity.class).putExtra("platenum", currentPlatenum), 98);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        } else {
                            myHttp.getJson(handler, GET_QUERY_VIOLATION, "violation.php?act=query&platenum=" + platenum + "&carvin=" + currentCarvin, 3000, true);
                            loadingDialog.show();
                        }

                    } else {
                        Toast.makeText(MainActivity.this, "无当前车辆", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.imgXiuManage://咻管家
                    MobclickAgent.onEvent(mContext, "clickXiuManageBtn");
                    platenum = record.getPlatenum();
                    // Same plate rule as the other buttons. Only a valid plate opens
                    // XiuManageListActivity, and it logs a second analytics event before doing so.
                    if ((platenum != "") & (platenum != "null") & (platenum.length() > 1)) {
                        currentPlatenum = platenum;
                        MobclickAgent.onEvent(mContext, "咻管家");
                        carinfo.putString("platenum", currentPlatenum);
                        startActivity(new Intent().setClass(MainActivity.this, XiuManageListActivity.class).putExtras(carinfo));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else {
                        Toast.makeText(MainActivity.this, "无当前车辆", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.imgCoupon://卡券
                    MobclickAgent.onEvent(mContext, "clickCouponBtn");
                    carinfo = new Bundle();
                    carinfo.putString("platenum", "");
                    startActivity(new Intent().setClass(MainActivity.this, Coupon3Activity.class).putExtras(carinfo));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case R.id.imgBtnMap://地图
                    MobclickAgent.onEvent(mContext, "clickMapBtn");
                    startActivity(new Intent().setClass(MainActivity.this, MapActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                // Opens settings with the current card's fields under request code 0. Its result
                // goes through the same edit-or-delete branch as the car detail screen.
                case R.id.imgSettings://账户设置
                    MobclickAgent.onEvent(mContext, "clickSettingBtn");
                    try {
                        carinfo = new Bundle();
                        carinfo.putString("platenum", record.getPlatenum());
                        carinfo.putString("isautopay", record.getIsAutoPay());
                        carinfo.putString("cardnum", record.getCardNum());
                        carinfo.putString("card_bank", record.getcard_bank());
                        carinfo.putString("card_type", record.getcard_type());
                        carinfo.putString("card_logo", record.getcard_logo());
                        carinfo.putString("card_back", record.getcard_back());
                        carinfo.putString("card_font_color", record.getcard_font_color());
                        carinfo.putString("limitamount", record.getlimit_amount());
                        startActivityForResult(new Intent(MainActivity.this.context, Settings2Activity.class).putExtras(carinfo), 0);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } catch (Exception e) {
                        Log.i("跳转错误", e.getMessage());
                    }
                    break;
            }
        }

    };


    @Override
    protected void onDestroy() {
        // A pending alias retry would keep this activity alive and call JPush again.
        handler.removeMessages(MSG_SET_ALIAS);
        super.onDestroy();
    }

    /**
     * Back must be pressed twice within 2000 ms to exit. Example: presses at 10000 and 11500 ms
     * differ by 1500, so the app exits through AppManager; a second press at 12500 differs by
     * 2500, which only shows the toast again. Returning true consumes the key, so back never
     * finishes this activity the normal way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(mContext);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
