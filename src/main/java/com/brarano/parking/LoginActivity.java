/*
 * Runs a phone-number login with a six-character code. Reaching 11 digits animates the phone row
 * left and reveals the send-code button and the code row. A send-code press checks the number,
 * disables the button, starts a one-second countdown timer and requests a code. A login press
 * posts the number and a double-hashed code. Timer ticks, server replies and the delayed update
 * prompt all go through one handler, switched on message codes. After a successful login the
 * handler saves the credentials and cookie to the "userinfo" preferences, and on the next start
 * ini fills the fields from them.
 */
package com.brarano.parking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.AppManager;
import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.UIUtils;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "JPush";
	/**
	 * Message codes that handler switches on: update prompt, countdown tick, login reply and
	 * send-code reply.
	 */
	private static final int UPDATE_SHOW = 0;
	private static final int SEND_MESSAGE = 1;
	private static final int DO_LOGIN = 2;
	private static final int DO_TIMER = 3;
	private TextView tvUserAgree;
	private boolean isShowAnimation = false;
	private Button btnSendCode, btnLogin;
	private EditText etPhone, etPassword;
	private RelativeLayout rlMove2left, rlPass;
	private Animation aPhone2Left, aPhone2Right, aShowSendBtn;
	/**
	 * Seconds elapsed in the send-code countdown. Each valid send-code press resets it to 0, and
	 * each timer tick adds one.
	 */
	private int timeLimit = 0;
	/**
	 * Screen coordinates filled by getLocationOnScreen; positionPass and positionPhone set how far
	 * aPhone2Left moves.
	 */
	private int[] positionPass = new int[2];
	private int[] positionPhone = new int[2];
	private int[] positionSend = new int[2];
	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	private long exitTime = 0;
	private MyJson myJson = new MyJson(this);
	private MyHttp myHttp = new MyHttp(this);
	/**
	 * Captured when login is pressed; written to preferences only after the server accepts the
	 * login.
	 */
	private String user, pass, passMD5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = LayoutInflater.from(this).inflate(R.layout.activity_login,
				null);
		setContentView(mainView);
		// Sent to handler with a 1000 ms delay; handler then shows the update popup anchored on
		// mainView.
		if (Constant.isNeedUpdate) {
			Message message = new Message();
			message.what = UPDATE_SHOW;
			handler.sendMessageDelayed(message, 1000);
		}
		ini();
	}

	// 控件初始化
	void ini() {
		tvUserAgree = (TextView) findViewById(R.id.tvUserAgree);
		tvUserAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvUserAgree.getPaint().setAntiAlias(true);// 抗锯齿

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnSendCode = (Button) findViewById(R.id.btnSendCode);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvUserAgree.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
		etPassword.getLocationOnScreen(positionPass);
		etPhone.getLocationOnScreen(positionPhone);
		// 动画控件
		rlMove2left = (RelativeLayout) findViewById(R.id.rlMove2left);
		rlPass = (RelativeLayout) findViewById(R.id.rlPass);
		aShowSendBtn = AnimationUtils.loadAnimation(this,
				R.anim.login_show_msgbtn); // 获取验证码按钮出现
		// 移动手机号码栏到左边
		aPhone2Left = new TranslateAnimation(0, positionPhone[0] - positionPass[0], 0, 0);
		aPhone2Left.setDuration(900);
		aPhone2Left.setFillAfter(true);
		aPhone2Right = new TranslateAnimation(0, 150, 0, 0);
		aPhone2Right.setDuration(700);
		aPhone2Right.setFillAfter(true);

		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Six characters count as a complete code: the keyboard is hidden and the login
				// button gets its active text colour. Any other length restores the normal colour.
				if (etPassword.length() == 6) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etPassword.getWindowToken(), 0);
					} catch (Exception e) {
					}
					btnLogin.setTextColor(getBaseContext().getResources()
							.getColor(R.color.col_btn_login));
				} else {
					btnLogin.setTextColor(getBaseContext().getResources()
							.getColor(R.color.nom_btn_login));
				}
			}
		});

		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// At exactly 11 characters the phone row is resized to 140x60 dp and slides left,
				// and the send button and code row play the reveal animation. Any later edit that
				// lands on 11 again replays all of this.
				if (etPhone.length() == 11) {
					TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							14, getResources()
									.getDisplayMetrics());
					etPhone.setPadding(UIUtils.dip2px(10), 0, 0, 0); // 左边间距10
					etPhone.setGravity(Gravity.LEFT);
					rlMove2left
							.setLayoutParams(new RelativeLayout.LayoutParams(UIUtils.dip2px(140),
									UIUtils.dip2px(60))); // 重新设定宽度
					rlMove2left.startAnimation(aPhone2Left);
					btnSendCode.setVisibility(View.VISIBLE);
					btnSendCode.getLocationOnScreen(positionSend);
					btnSendCode.startAnimation(aShowSendBtn);
					rlPass.setVisibility(View.VISIBLE);
					rlPass.startAnimation(aShowSendBtn);
					isShowAnimation = true;
					// Gives the code field the phone field's current width.
					etPassword.setWidth(etPhone.getWidth());
				}
			}
		});

		// Prefills the fields from the last successful login. setText fires the watchers above, so
		// a stored 11-digit number replays the reveal and a 6-character code hides the keyboard.
		try {
			SharedPreferences sharedPreferences = this.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			String username = sharedPreferences.getString("username", "");
			String password = sharedPreferences.getString("password", "");
			if (username != "" && password != "") {
				etPhone.setText(username);
				etPassword.setText(password);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Example: a press at t=0 shows the toast and records 0. A press at t=1500 ms exits,
			// while one at t=2500 ms shows the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// A second press within 2000 ms closes the whole app through AppManager.
				AppManager.getAppManager().AppExit(mContext);
			}
			// Back is consumed in both branches, so the default back handling never runs.
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendCode:
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
			} catch (Exception e) {
			}
			if (TextUtils.isEmpty(etPhone.getText())) {
				Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (etPhone.getText().length() != 11) {
				Toast.makeText(mContext, "手机号位数有误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A repeat press restarts the count from 0. Because a TimerTask can be scheduled
				// only once, an existing timer is kept and not created again.
				timeLimit = 0;
				if (timer == null) {
					timer = new Timer(true);
					timer.schedule(task, 1000, 1000);
				}
				// Stays disabled until handler has counted 60 ticks.
				btnSendCode.setEnabled(false);
				myHttp.getJson(handler, DO_TIMER, "login.ajax.php?act=getcode&username="
						+ etPhone.getText(), 3000, false);
			}
			break;
		case R.id.btnLogin:
			if (TextUtils.isEmpty(etPhone.getText())) {
				Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (etPhone.getText().length() != 11) {
				Toast.makeText(mContext, "手机号位数有误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(etPassword.getText())) {
				Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				user = etPhone.getText().toString();
				pass = etPassword.getText().toString();
				// MD5 of the code, then a fixed suffix appended, then MD5 again. pass keeps the
				// plain code for the preferences.
				passMD5 = CommonFunction.MD5(CommonFunction.MD5(etPassword
						.getText().toString()) + "joo.me");
				RequestParams params = new RequestParams();
				params.add("username", user);
				params.add("password", passMD5);
				myHttp.getJsonByPost(handler, DO_LOGIN, "login.ajax.php", params, 3000, false);
			}
			break;
		case R.id.tvUserAgree:
			// Logs an analytics event before opening the user agreement screen.
			MobclickAgent.onEvent(mContext, "loginAgreement");
			startActivity(new Intent().setClass(LoginActivity.this,
					UserAgreeActivity.class));
			break;
		}
	}

	Timer timer;
	/**
	 * Runs on the timer thread, so it only posts SEND_MESSAGE. handler then updates the button on
	 * the thread that created it.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = SEND_MESSAGE;
			handler.sendMessage(message);
		}
	};

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Server replies carry a JSONObject in obj. Ticks and the update prompt carry none,
			// which leaves result null.
			JSONObject result = null;
			if (msg.obj != null) {
				result = (JSONObject) msg.obj;
			}
			switch (msg.what) {
			case UPDATE_SHOW:
				try {
					confirmPw = new ConfirmPopupWindow(LoginActivity.this,
							itemsOnClick, "发现新版本,是否现在升级?",
							Constant.updateApkUrl);
					confirmPw.showAtLocation(mainView, Gravity.CENTER, 0, 0);
				} catch (Exception e) {
					Log.i("er", e.getMessage());
				}
				break;
			case SEND_MESSAGE:
				timeLimit++;
				// Example: the first tick shows 59 and the 59th shows 1. The 60th re-enables the
				// button with its verify label. timeLimit only grows until the next press, so
				// later ticks keep that state.
				if (timeLimit >= 60) {
					btnSendCode.setEnabled(true);
					btnSendCode.setText("验证");
				} else {
					btnSendCode.setText(60 - timeLimit + "");
				}
				break;
			case DO_TIMER:
				// When myJson.sendMsg reports success, starts the countdown only if no timer
				// exists yet.
				if (myJson.sendMsg(result)) {
					if (timer == null) {
						timer = new Timer(true);
						timer.schedule(task, 1000, 1000);
					}
				}
				break;
			case DO_LOGIN:
				try {
					// On success, stores the number, plain code, hashed code, Constant.Cookie and
					// a logged-in flag under "userinfo". It then sets Constant.user, opens
					// MainActivity with the number as the "user" extra and finishes this screen.
					if (myJson.doLogin(result)) {
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"userinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						// 将用户名密码写入SharedPreferences
						editor.putString("username", user);
						editor.putString("password", pass);
						editor.putString("passwordmd5", passMD5);
						editor.putString("cookie", Constant.Cookie);// 保存当前登录的cookie
						editor.putString("isdologin", "true");
						editor.commit();
						Constant.user = user;
						Bundle carinfo = new Bundle();
						carinfo.putString("user", user);
						startActivity(new Intent()
								.setClass(LoginActivity.this,
										MainActivity.class).putExtras(carinfo));
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
						finish();
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick reaches handler after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private ConfirmPopupWindow confirmPw;
	private View mainView;
	/**
	 * Click listener for the update popup: only btnCancel is handled, by dismissing the popup;
	 * other ids do nothing.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel:
				confirmPw.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
