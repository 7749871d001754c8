/*
 * Splash screen that fades in a start image while two rotations run, then drives start-up as a
 * chain of HTTP requests whose replies all arrive at one handler. When the fade ends it fetches
 * the supported payment choices and repeats that request until MyJson accepts them. It then logs
 * in with the username and MD5 password saved in the userinfo preferences, or opens LoginActivity
 * when either is missing. A successful login stores the credentials and cookie, fetches the
 * advertisement list and finally opens MainActivity, while onCreate records device and app details
 * in Constant.
 */
package com.brarano.parking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    private RelativeLayout rlMinute;
    private ImageView ivCircle;
    private ImageView img;
    private boolean isLogin = false;
    private String userName, passMD5;
    private MyJson myJson = new MyJson(this);
    private MyHttp myHttp = new MyHttp(this);
    private static final int AUTO_LOGIN = 1;
    private static final int PAY_CHOOSE = 2;
    private static final int CHECK_UPDATE = 3;
    private static final int GET_MYCAR = 4;
    private static final int GET_AD = 5;

    /**
     * Each case either sends the next request with its own code or opens another screen and
     * finishes, so the splash stays until one of those exits happens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject result = null;
            if (msg.obj != null) {
                result = (JSONObject) msg.obj;
            }
            switch (msg.what) {
                case PAY_CHOOSE:
                    // A rejected reply repeats the same request with no delay or limit, so
                    // start-up waits here until the payment choices are accepted.
                    if (myJson.setPayChoose(result)) {
                        // 读取是否已有登录账号信息，有则直接登录
                        try {
                            SharedPreferences settings = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
                            userName = settings.getString("username", "");
                            passMD5 = settings.getString("passwordmd5", "");
                            // Both saved values must be non-empty; if either is missing, the user
                            // goes to the login screen instead of an automatic login.
                            if (!"".equals(userName) && !"".equals(passMD5)) {
                                RequestParams params = new RequestParams();
                                params.add("username", userName);
                                params.add("password", passMD5);
                                myHttp.getJsonByPost(handler, AUTO_LOGIN, "login.ajax.php", params, 3000, false);
                            } else {
                                startActivity(new Intent(StartActivity.this, LoginActivity.class));
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        myHttp.getJson(handler, PAY_CHOOSE, "sysconfig.php?act=paychoose", 3000, false);
                    }
                    break;
                case CHECK_UPDATE:
                    // Any act other than "0" or "1" shows the raw reply as a toast.
                    myJson.isNeedUpdate(result);
                    if (result != null) {
                        if (!TextUtils.equals(result.optString("act"), "0") && !TextUtils.equals(result.optString("act"), "1")) {
                            Toast.makeText(StartActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                // CHECK_UPDATE has no break, so after its checks it also runs this case and opens
                // the login screen.
                case 99:
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    finish();
                    break;
                case GET_MYCAR:
                    try {
                        int carsInt = result.getInt("carnum");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case AUTO_LOGIN:
                    // On success the same credentials are saved again with the session cookie from
                    // Constant.Cookie, so the next launch can log in the same way, and isdologin
                    // is set to "true".
                    if (myJson.autoLogin(result)) {
                        // 保存用户信息，用于跳转
                        // 登录成功，获取用户信息
                        SharedPreferences mySharedPreferences = getSharedPreferences("userinfo",
                                Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString("username", userName);
                        editor.putString("passwordmd5", passMD5);
                        editor.putString("cookie", Constant.Cookie);
                        editor.putString("isdologin", "true");
                        editor.commit();
                        isLogin = true;
                        //广告页

                        Constant.PHONE_NUM = Constant.user = userName;
                        // The ad reply is handled by GET_AD, which then opens MainActivity.
                        myHttp.getJson(handler, GET_AD, "advertisement.php?act=getlist", 3000, true);
                    } else {
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        finish();
                    }
                    break;
                case GET_AD:
                    myJson.getAdList(result);
                    Intent go = new Intent();
                    Bundle bd = new Bundle();
                    // The username is handed to MainActivity as the "user" extra.
                    bd.putString("user", userName);
                    go.putExtras(bd);
                    go.setClass(
                            StartActivity.this, MainActivity.class);//跳转到主页面
                    startActivity(go);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * ivCircle turns counter-clockwise (360 to 0 degrees) about its own centre once every 2000 ms.
     * rlMinute turns clockwise once every 3000 ms about a pivot at its parent's left edge and its
     * own vertical centre. Both repeat without end and keep their end state.
     */
    void doAnimation() {
        anWithCenter = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anWithCenter.setInterpolator(new LinearInterpolator());
        anWithCenter.setRepeatCount(Animation.INFINITE);
        anWithCenter.setFillAfter(true);
        anWithCenter.setDuration(2000);

        anWithLeft = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        anWithLeft.setInterpolator(new LinearInterpolator());
        anWithLeft.setRepeatCount(Animation.INFINITE);
        anWithLeft.setFillAfter(true);
        anWithLeft.setDuration(3000);

        anWithCenter.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        rlMinute.startAnimation(anWithLeft);
        ivCircle.startAnimation(anWithCenter);
    }

    private Animation anWithCenter;

    private Animation anWithLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // 初始化控件
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.start_bg)
                .showImageForEmptyUri(R.mipmap.start_bg)
                .showImageOnFail(R.mipmap.start_bg)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        img = (ImageView) findViewById(R.id.img);

        ivCircle = (ImageView) findViewById(R.id.ivCircle);
        rlMinute = (RelativeLayout) findViewById(R.id.rlMinute);

        // Device and app details are stored as static values in Constant; the device type is the
        // manufacturer and the model joined by one space.
        Constant.DEVICE_TYPE = Build.MANUFACTURER + " " + Build.MODEL;
        Constant.DEVICE_VERSION = Build.VERSION.RELEASE;
        PackageManager pm = getPackageManager();// 得到包管理器
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);// 得到包信息
            // A missing versionName is stored as the string "null"; if the package lookup throws,
            // APP_VERSION keeps its previous value.
            Constant.APP_VERSION = pi.versionName == null ? "null"
                    : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Constant.MOBILE_OS = "android";
        try {
            // Loads the start image from app resources through the image loader with the options
            // above; any failure is ignored and the fade still runs.
            mImageLoader.displayImage(
                    "drawable://" + R.mipmap.start, img, options);
        } catch (Exception e) {
        }
        // 启动动画效果
        doAnimation();
        // This 1500 ms fade starts the start-up chain, because its listener sends the first
        // request when the fade ends.
        AlphaAnimation anima = new AlphaAnimation(0.0f, 1.0f);
        anima.setDuration(1500);// 设置动画显示时间
        img.startAnimation(anima);
        anima.setAnimationListener(new AnimationImpl());

    }

    /**
     * Sends the first request of the chain when the fade-in ends; the start and repeat callbacks
     * do nothing.
     */
    private class AnimationImpl implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 得到所需支持的支付方式
            myHttp.getJson(handler, PAY_CHOOSE, "sysconfig.php?act=paychoose", 1500, false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; every other item goes to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the versionName of the com.brarano.parking package, or an empty string if that
     * package is not found; versionName itself may be null.
     */
    private String getVersionName(Context ctx) {
        String versionName = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.brarano.parking", 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
