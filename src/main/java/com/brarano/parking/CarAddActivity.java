/*
 * Lets the user enter a licence plate on a custom keyboard, choose whether autopay is on,
 * optionally sign or remove a bank card, and submit the car to the server. Plate edits and
 * checkbox toggles send a binding check, and the add button sends the add request. Every request
 * passes the shared handler and a code, and handleMessage branches on that code to update views or
 * finish with a RESULT_OK intent carrying plate, autopay mode and card number. Shared state is
 * cardNum, autoPayMode and the isShow flag, which skips one re-check after the checkbox is changed
 * in code. Bank signing runs in another activity started for result with request code 1.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.Rsa;
import com.brarano.parking.utils.SetImageDark;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.keyboard.KeyboardUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAddActivity extends BaseActivity implements View.OnClickListener {
	private static final int GET_CARD_NUMBER = 0;
	private static final int AUTO_PAY_OPEN = 1;
	private static final int AUTO_PAY_CLOSE = 2;
	private static final int ADD_CAR = 3;
	private static final int CAR_IS_BIND = 4;
	private static final int REMOVE_BANKCARD = 5;
	/**
	 * Empty until a card is signed. A length over 10 is treated as a signed card when needGone1 is
	 * clicked, and a successful removal clears it again.
	 */
	private String cardNum = "";
	private ImageView back_image;
	private TextView tvBack;
	private EditText tvPlatenum;
	private Context ctx;
	private Activity act;
	private Button btnAdd;
	private CheckBox mCheckBox;
	/**
	 * Sent as the autopay query value: "1" while the checkbox is checked and "0" when unchecked. A
	 * successful ADD_CAR reply replaces it with the server's is_open_autopay.
	 */
	private String autoPayMode = "1";
	private RelativeLayout needGone1;
	private View needGone;
	private View needGone2;
	private TextView needChange;
	private KeyboardUtil myKeyBord;
	private View viewShow;
	public static boolean isReplace = false;
	/**
	 * When true, the next text change or checkbox change skips the binding check and clears the
	 * flag instead.
	 */
	private boolean isShow = false;
	private TextView tvCardNum;
	private TextView tvSign2;
	private ConfirmPopupWindow confirmPw;
	private ConfirmPopupWindow removePW;

	private MyJson myJson = new MyJson(this);
	private MyHttp myHttp = new MyHttp(this);

	DialogLoading loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewShow = LayoutInflater.from(this).inflate(R.layout.activity_car_add,
				null);
		setContentView(viewShow);
		this.ctx = this;
		this.act = this;
		ini();
	}

	/**
	 * btnAdd is assigned after the text watcher is registered. This works because the watcher only
	 * runs on later edits.
	 */
	void ini() {
		loadingDialog = new DialogLoading(CarAddActivity.this);
		needGone = findViewById(R.id.needGone);
		needGone1 = (RelativeLayout) findViewById(R.id.needGone1);
		needGone1.setOnClickListener(this);
		needChange = (TextView) findViewById(R.id.needChange);
		tvCardNum = (TextView) findViewById(R.id.tvCardNum);
		tvSign2 = (TextView) findViewById(R.id.tvSign2);
		((TextView) findViewById(R.id.title)).setText("添加车辆");
		tvBack = (TextView) findViewById(R.id.tvback);
		back_image = (ImageView) findViewById(R.id.back_image);
		tvPlatenum = (EditText) findViewById(R.id.tvPlatenum);
		// TYPE_NULL keeps the system soft keyboard from opening, so input comes from the
		// KeyboardUtil shown on touch.
		tvPlatenum.setInputType(InputType.TYPE_NULL);
		tvPlatenum.addTextChangedListener(new TextWatcher() {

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
				// A full plate is seven characters. At length 7 the add button is enabled and,
				// unless suppressed, a binding check is sent. At length 6 or 8 the button is
				// disabled and no request is sent.
				if (CarAddActivity.this.tvPlatenum.length() == 7) {
					if(!isShow){
						myHttp.getJson(handler, CAR_IS_BIND, "mycar.php?act=isbinding&platenum="
								+ tvPlatenum.getText().toString(),3000,true);
						loadingDialog.show();
					}else{
						isShow = false;
					}
					btnAdd.setTextColor(getBaseContext().getResources().getColor(
							R.color.col_btn_login));
					btnAdd.setEnabled(true);
				}else{
					btnAdd.setTextColor(getBaseContext().getResources().getColor(
							R.color.nom_btn_login));
					btnAdd.setEnabled(false);
				}
			}
		});
		
		tvPlatenum.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (myKeyBord == null) {
					new KeyboardUtil(act, ctx, tvPlatenum).showKeyboard();
				} else {
					myKeyBord.showKeyboard();
				}
				// Returning false lets the EditText still process the touch after the custom
				// keyboard is shown.
				return false;
			}
		});

		LinearLayout llDoHideKeyBord = (LinearLayout) findViewById(R.id.llDoHideKeyBord);
		llDoHideKeyBord.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		SetImageDark.setImageStateDark(btnAdd);
		mCheckBox = (CheckBox) findViewById(R.id.switch1);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checked state shows the bank card rows and selects autopay "1";
						// unchecked hides them and selects "0".
						if (isChecked) {
							needGone.setVisibility(View.VISIBLE);
							needGone1.setVisibility(View.VISIBLE);
							autoPayMode = "1";
						} else {
							needGone.setVisibility(View.GONE);
							needGone1.setVisibility(View.GONE);
							autoPayMode = "0";
						}
						// Unlike the text watcher, this sends the binding check without testing
						// the plate length.
						if(!isShow){
							myHttp.getJson(handler, CAR_IS_BIND, "mycar.php?act=isbinding&platenum="
									+ tvPlatenum.getText().toString(),3000,true);
							loadingDialog.show();
						}else{
							isShow = false;
						}
					}
				});
	}

	/**
	 * Each reply arrives as a JSONObject in msg.obj. Each case reads its act field, and act 1
	 * takes the success path.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject result = null;
			if (msg.obj != null) {
				result = (JSONObject) msg.obj;
			}
			switch (msg.what) {
			case GET_CARD_NUMBER: {
				try {
					// On success, shows the masked cardNum and switches the link text to the
					// removal label.
					if (result.getInt("act") == 1) {
						tvSign2.setText("银行卡号");
						tvCardNum.setText(CommonFunction.getBankCardWithInv(cardNum));
						needChange.setText("解约");
						needChange.setTextColor(Color.RED);
						ConfirmPopupWindow.Show(viewShow, CarAddActivity.this, null,
								"签约成功!", false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			// On failure the checkbox is unchecked. That also fires its listener, which sends a
			// new binding check unless isShow is set.
			case AUTO_PAY_OPEN: {
				try {
					if (result.getInt("act") == 1) {
						autoPayMode = "1";
						Intent intent = new Intent(CarAddActivity.this,
								MainActivity.class);
						intent.putExtra("platenum", tvPlatenum.getText()
								.toString());
						intent.putExtra("isautopay", autoPayMode);
						intent.putExtra("info", "add");
						// The caller receives the plate and autopay mode as a newly added car.
						setResult(RESULT_OK, intent);
						CarAddActivity.this.finish();
					} else{
						mCheckBox.setChecked(false);
					}
					loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			case AUTO_PAY_CLOSE: {
				try {
					// On failure the checkbox is re-checked, restoring the previous autopay state
					// in the view.
					if (result.getInt("act") == 1) {
						autoPayMode = "0";
					} else {
						mCheckBox.setChecked(true);
					}
					loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case ADD_CAR: {
				try {
					loadingDialog.dismiss();
					if (result.getInt("act") == 1) {
						// The returned intent carries the server's is_open_autopay rather than the
						// checkbox state.
						autoPayMode = result.getString("is_open_autopay");
						Intent intent = new Intent(CarAddActivity.this,
								MainActivity.class);
						intent.putExtra("platenum", tvPlatenum.getText()
								.toString());
						intent.putExtra("isautopay", autoPayMode);
						intent.putExtra("info", "add");
						intent.putExtra("cardnum", cardNum);
						setResult(RESULT_OK, intent);
						CarAddActivity.this.finish();
					} else if (result.getInt("act") == 2) {
						confirmPw = new ConfirmPopupWindow(CarAddActivity.this,
								itemsOnClick, "该车辆已被他人绑定，是否找回车辆?", true);
						confirmPw.showAtLocation(viewShow, Gravity.CENTER, 0, 0);
					} else {
						Toast.makeText(CarAddActivity.this, result.getString("tips"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
			case CAR_IS_BIND: {
				try {
					// Only act 2 reacts here: autopay is turned off and the recovery prompt opens.
					// Any other reply just closes the loading dialog.
					if (result.getInt("act") == 2) {
						// Set before setChecked(false), because that call fires the checkbox
						// listener synchronously when the box was checked, and only then.
						isShow = mCheckBox.isChecked();
						mCheckBox.setChecked(false);
						confirmPw = new ConfirmPopupWindow(CarAddActivity.this,
								itemsOnClick, "该车辆已被他人绑定，是否找回车辆?", true);
						confirmPw.showAtLocation(viewShow, Gravity.CENTER, 0, 0);
					} 
					loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			
			case REMOVE_BANKCARD:{
				// bindBankCard turns the reply into a pair. res[0] equal to "1" clears the stored
				// card and resets the link text, and res[1] is shown as the message either way.
				String[] res = myJson.bindBankCard(result);
				if(res[0].equals("1")){
					cardNum = "";
					tvCardNum.setText("");
					needChange.setText("点击绑定");
					needChange.setTextColor(Color.rgb(89, 89, 89));
					Toast.makeText(CarAddActivity.this, res[1], Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CarAddActivity.this, res[1], Toast.LENGTH_SHORT).show();
				}
				
				break;
			} 
			default:
				break;
			}
		}
	};
	/**
	 * Handles the recovery prompt. Confirm hands the plate to AppealBakActivity and closes this
	 * screen; cancel only hides the prompt.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				Intent go = new Intent();
				Bundle carinfo = new Bundle();
				carinfo.putString("platenum", tvPlatenum.getText().toString());
				go.putExtras(carinfo);
				go.setClass(CarAddActivity.this, AppealBakActivity.class);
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
	 * Handles the leave-without-saving prompt. Confirm closes the screen with the backward slide
	 * animation.
	 */
	private View.OnClickListener itemsOnClickBack = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				CarAddActivity.this.finish();
				CarAddActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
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
	 * Confirming removal encrypts the card number and the plate with the public key and posts
	 * them. The reply is handled as REMOVE_BANKCARD.
	 */
	private View.OnClickListener removeItemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				RequestParams requestParams = new RequestParams();
				requestParams.add("cardnum", Rsa.encryptByPublic(cardNum).trim());
				try {
					// The plate is URL-encoded as UTF-8 before encryption, so non-ASCII characters
					// are sent as percent escapes.
					requestParams.add("platenum", Rsa.encryptByPublic(URLEncoder.encode(tvPlatenum.getText().toString(),"UTF-8")).trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				myHttp.getJsonByPost(handler, REMOVE_BANKCARD, "unionpay_bind.php?act=remove&version=2.1", requestParams, 3000, true);
				removePW.dismiss();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		Bundle carinfo;
		switch (v.getId()) {

		case R.id.btnAdd:
			loadingDialog.show();
			// Sends the current autoPayMode with the plate; the reply is handled as ADD_CAR.
			myHttp.getJson(handler, ADD_CAR, "mycar.php?act=add&version=2.1&platenum="
					+ tvPlatenum.getText().toString() + "&autopay=" + autoPayMode,3000,true);
			break;
		case R.id.needGone1:
			// A plate of five characters or fewer cannot be signed for. For example, four
			// characters shows the prompt and stops here.
			if (tvPlatenum.length() <= 5) {
				Toast.makeText(this, "请输入车牌", Toast.LENGTH_SHORT).show();
				break;
			}
			// A stored card number longer than 10 characters counts as signed, so the click offers
			// removal instead of signing.
			if(cardNum.length() > 10){
				// 弹出银行卡解约弹窗
				removePW = ConfirmPopupWindow.Show(viewShow, CarAddActivity.this, removeItemsOnClick,
						"确定解约？", true);
			}else{
				MobclickAgent.onEvent(this.mContext, "clickSignBankOfAddCar");
				carinfo = new Bundle();
				carinfo.putString("platenum", tvPlatenum.getText().toString());
				carinfo.putString("act", "签约");
				carinfo.putString("from", "add");
				startActivityForResult(new Intent().setClass(getBaseContext(),
						SignContractNewActivity.class).putExtras(carinfo), 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.back_image:
			CarAddActivity.this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		// Unlike back_image, which finishes at once, the text back button asks for confirmation
		// first.
		case R.id.tvback:
			confirmPw = new ConfirmPopupWindow(this, itemsOnClickBack,
					"还未完成车辆添加，是否要返回?", true);
			confirmPw.showAtLocation(viewShow, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	
	  /**
	   * Used by the signing-success popup. Confirming returns the new car to the caller with
	   * autopay set to "1" and the signed card number.
	   */
	  private View.OnClickListener additemsOnClick = new View.OnClickListener(){

		    public void onClick(View v){
		      switch (v.getId()){
		      case R.id.btnConfirmforinfo:
		    	  autoPayMode = "1";
					Intent intent = new Intent(CarAddActivity.this,
							MainActivity.class);
					intent.putExtra("platenum", tvPlatenum.getText()
							.toString());
					intent.putExtra("isautopay", autoPayMode);
					intent.putExtra("info", "add");
					intent.putExtra("cardnum", cardNum);

					setResult(RESULT_OK, intent);
					CarAddActivity.this.finish();
		    	  break;
		      }
		    }
		  };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returning without a result (e.g. back pressed) delivers no data
		if (data == null) {
			return;
		}
		// Request code 1 is the signing screen, and its pay_result picks the branch. Other values
		// and other codes change nothing.
		String payinfo = data.getStringExtra("pay_result");
		switch (requestCode) {
		case 1: {
			if ("签约成功".equals(payinfo)) {
				cardNum = data.getStringExtra("cardnum");
				tvSign2.setText("银行卡账号");
				tvCardNum.setText(CommonFunction.getBankCardWithInv(cardNum));
				needChange.setText("解约");
				needChange.setTextColor(Color.RED);
				MobclickAgent.onEvent(this.mContext, "SignBankSuccessOfAddCar");
				ConfirmPopupWindow.Show(viewShow, this, additemsOnClick,
						"签约成功!", false);
			} else if ("解约成功".equals(payinfo)) {
				// Unchecking fires the checkbox listener, which hides the bank rows and sends a
				// binding check unless isShow is set.
				mCheckBox.setChecked(false);
				ConfirmPopupWindow.Show(viewShow, this, null,
						"解约成功!", false);
			}
			break;
		}
		}
	}

}
