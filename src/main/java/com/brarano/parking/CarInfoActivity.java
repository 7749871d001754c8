/*
 * Shows one car's plate, its auto-pay switch and its bank card, and lets the user toggle auto-pay,
 * unbind the card, start signing a card, or delete the car. Each action sends a request through
 * MyHttp with a message code. The Handler switches on that code to update the views and the shared
 * fields autoPayMode, cardNum, info and bindCard. Every back path calls setResult before
 * finishing, so MainActivity receives those fields. Card signing runs in SignContractNewActivity,
 * and its answer returns through onActivityResult under request code 1.
 */
package com.brarano.parking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes passed as the what value of each request and switched on in handleMessage, so
	 * each must be distinct.
	 */
	private static final int GET_CARD_NUMBER = 0; 
	private static final int AUTO_PAY_OPEN = 1; 
	private static final int AUTO_PAY_CLOSE = 2; 
	private static final int DELETE_CAR = 3; 
	private static final int REMOVE_BANKCARD = 4; 
	DialogLoading loadingDialog;
	private CheckBox mCheckBox;
	private View needGone, viewShow, needGone2;
	private RelativeLayout  needGone1;
	private TextView needChange, tvCardNum, tvsign2, tvPlatenum, tvBack;
	private ImageView back_image;
	private Button btnDelete;
	private Bundle bundle;
	private String cardNum = "";
	private String autoPayMode = "0";// 0 为关闭状态，1 为开启 
	private String info = "";
	private String bindCard = "";
	/**
	 * False means the next checkbox change came from code, not the user, and should only arm the
	 * flag instead of sending a request.
	 */
	private boolean isShow = false;
	/**
	 * Set only when the intent had extras; it decides whether turning auto-pay on shows the
	 * loading dialog, while turning it off always shows it.
	 */
	private boolean isNeedShowLoading = false;
	
	private ConfirmPopupWindow deletePW,removePW;
	
	/**
	 * Packs the current screen state into the result for MainActivity; bindCard tells it whether a
	 * card was added ("bindCardNumAdd"), removed ("bindCardNumRemove") or left alone (empty).
	 */
	void setResult(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("platenum", tvPlatenum.getText().toString());
		intent.putExtra("info", info);
		intent.putExtra("cardnum", cardNum);
		intent.putExtra("bindCard", bindCard);
		intent.putExtra("autoPayMode", autoPayMode);
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key sets the result and finishes; the event is still
		// passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult();
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The root view is kept in viewShow because every ConfirmPopupWindow.Show call uses it as
		 // its anchor.
		 viewShow = LayoutInflater.from(this).inflate(R.layout.activity_car_info, null);
		 setContentView(viewShow); 
		initViews();
	 }
	
	 
	 /**
	  * The checkbox listener is attached before the extras are read, so the setChecked(true) below
	  * triggers it with isShow still false.
	  */
	 void initViews(){
		 loadingDialog = new DialogLoading(this);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText("车辆信息");
			tvBack = (TextView) findViewById(R.id.tvback);
			back_image = (ImageView) findViewById(R.id.back_image);
			tvBack.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			tvBack.setOnClickListener(this);
			back_image.setOnClickListener(this);
			btnDelete = (Button) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(this);
			SetImageDark.setImageStateDark(btnDelete);
			mCheckBox = (CheckBox) findViewById(R.id.switch1);
			mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Setting the box checked from the intent extras in initViews fires
							// this listener too. isShow is still false then, so that first call
							// only arms the flag and sends no request. Later user toggles do send
							// one. The handler clears the flag the same way before it puts a
							// refused toggle back.
							if (isChecked) {
								autoPayMode = "1";
								needGone.setVisibility(View.VISIBLE);
								needGone1.setVisibility(View.VISIBLE);
								tvsign2.setText("银行卡号");
								tvCardNum.setText(CommonFunction
										.getBankCardWithInv(cardNum));
								tvCardNum.setVisibility(View.VISIBLE);
								// A formatted card text longer than 10 characters is the test for
								// a bound card; it switches the label to the red unbind prompt.
								if (tvCardNum.getText().length() > 10) {
									needChange.setText("解约");
									needChange.setTextColor(Color.RED);
								}

								if (isShow) {
									myHttp.getJson(handler, AUTO_PAY_OPEN,
											"mypay.php?act=isautopay&version=2.1&autopay=1&platenum="
													+ tvPlatenum.getText()
															.toString(), 3000, true);
									if (isNeedShowLoading) {
										loadingDialog.show();
									}
								} else {
									isShow = true;
								}
							} else {
								autoPayMode = "0";
								needGone.setVisibility(View.GONE);
								needGone1.setVisibility(View.GONE);
								if (isShow) {
									myHttp.getJson(
											handler,
											AUTO_PAY_CLOSE,
											"mypay.php?act=isautopay&version=2.1&autopay=0&platenum="
													+ tvPlatenum.getText()
															.toString(), 3000, true);
									loadingDialog.show();
								} else {
									isShow = true;
								}
							}
						}
					});
			
				// These views are looked up after the listener is attached but before setChecked
				// runs, so they are already set when the listener first fires.
				needGone = findViewById(R.id.needGone);
				needGone1 = (RelativeLayout) findViewById(R.id.needGone1);
				needGone1.setOnClickListener(this);
				needChange = (TextView) findViewById(R.id.needChange);
				
				tvCardNum = (TextView) findViewById(R.id.tvCardNum);
				tvsign2 = (TextView) findViewById(R.id.tvsign2);
			tvPlatenum = (TextView) findViewById(R.id.tvPlatenum);
			// With "isautopay" containing "1", checking the box runs the listener once, and that
			// call only arms isShow. Otherwise the box is not toggled, so isShow has to be armed
			// here directly.
			bundle = getIntent().getExtras();
			if (bundle != null) {
				cardNum = bundle.getString("cardnum");
				tvPlatenum.setText(bundle.getString("platenum"));
				autoPayMode = bundle.getString("isautopay");
				if (autoPayMode.contains("1")) {
					mCheckBox.setChecked(true);
					tvsign2.setText("银行卡号");
					tvCardNum.setText(CommonFunction
							.getBankCardWithInv(cardNum));
					if (tvCardNum.getText().length() > 10) {
						needChange.setText("解约");
						needChange.setTextColor(Color.RED);
					}

				} else {
					tvCardNum.setVisibility(View.GONE);
					isShow = true;
				}
				isNeedShowLoading = true;
			}
	}
	
	

	/**
	 * Both helpers are created with this activity as context when the field is initialised.
	 */
	private MyJson myJson = new MyJson(this);
	private MyHttp myHttp = new MyHttp(this);
	@SuppressLint("HandlerLeak")
	Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject result = null;
			if (msg.obj != null) {
				result = (JSONObject) msg.obj;
			}
			switch (msg.what) {
			// An act of 1 shows the masked card and the unbind prompt, then a success popup with
			// no click handler.
			case GET_CARD_NUMBER:
				try {
					if (result.getInt("act") == 1) {
						tvsign2.setText("银行卡号");
						tvCardNum.setText(CommonFunction
								.getBankCardWithInv(cardNum));
						needChange.setText("解约");
						needChange.setTextColor(Color.RED);
						ConfirmPopupWindow.Show(viewShow, CarInfoActivity.this, null, "签约成功!",false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The server's answer decides autoPayMode, and setResult hands it back to
			// MainActivity. A non-1 act reverts the mode and the checkbox; isShow is cleared first
			// so that putting the box back sends no request.
			case AUTO_PAY_OPEN:
				loadingDialog.dismiss();
				try {
					if (result.getInt("act") == 1) {
						autoPayMode = "1";
						info = result.getString("tips");
					} else {
						autoPayMode = "0";
						isShow = false;
						mCheckBox.setChecked(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case AUTO_PAY_CLOSE:
				loadingDialog.dismiss();
				try {
					if (result.getInt("act") == 1) {
						autoPayMode = "0";
						info = result.getString("tips");
					} else {
						autoPayMode = "1";
						isShow = false;
						mCheckBox.setChecked(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// A successful delete returns an intent carrying only info "delete" and skips
			// setResult(), so no plate, card or auto-pay fields reach MainActivity. A failure
			// shows the server's tips text.
			case DELETE_CAR:
				loadingDialog.dismiss();
				try {
					if (result.getInt("act") == 1) {
						Intent intent = new Intent(CarInfoActivity.this,
								MainActivity.class);
						intent.putExtra("info", "delete");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(CarInfoActivity.this,
								result.getString("tips"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// The code reads data[0] as the status and data[1] as the message that is shown either
			// way. Status "1" clears the card, sets auto-pay off, restores the grey "bind" prompt
			// and marks bindCard for MainActivity.
			case REMOVE_BANKCARD:
				String[] data = myJson.bindBankCard(result);
				if (data[0].equals("1")) {
					MobclickAgent.onEvent(mContext, "terminateSignBank");
					autoPayMode = "0";
					cardNum = "";
					tvCardNum.setText("");
					needChange.setText("点击绑定");
					needChange.setTextColor(Color.rgb(89, 89, 89));
					bindCard = "bindCardNumRemove";
					Toast.makeText(CarInfoActivity.this, data[1], Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CarInfoActivity.this, data[1], Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};
	/**
	 * Handles the confirm button of the unbind popup. The card number and the URL-encoded plate
	 * are each RSA-encrypted with the public key and trimmed, then POSTed; the reply arrives as
	 * REMOVE_BANKCARD.
	 */
	private View.OnClickListener removeitemsOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				RequestParams requestParams = new RequestParams();
				requestParams.add("cardnum", Rsa.encryptByPublic(cardNum).trim());
				try {
					requestParams.add("platenum", Rsa.encryptByPublic(URLEncoder.encode(tvPlatenum.getText().toString(), "UTF-8")).trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				myHttp.getJsonByPost(handler, REMOVE_BANKCARD,
						"unionpay_bind.php?act=remove&version=2.1", requestParams, 3000, true);
				removePW.dismiss();
				break;	
			}
		}
	};
	
	/**
	 * Handles the confirm button of the delete popup. It shows the loading dialog before sending
	 * the request, because the DELETE_CAR branch dismisses it.
	 */
	private View.OnClickListener deleteitemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				loadingDialog.show();
				myHttp.getJson(
						handler,
						DELETE_CAR,
						"mycar.php?act=del&version=2.1&platenum="
								+ tvPlatenum.getText().toString(), 3000, true);
				deletePW.dismiss();
				break;	
			}
		}
		
	};
	
	/**
	 * The text and the image back buttons take the same path as the hardware back key: set the
	 * result, finish, and play the slide-out animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvback:
			setResult();
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.back_image:
			setResult();
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.btnDelete:
			deletePW = ConfirmPopupWindow.Show(viewShow, this, deleteitemsOnClick, "确定删除？",true);
			break;
		// The same length test as in initViews picks the action: a bound card opens the unbind
		// confirmation, and otherwise the signing screen starts under request code 1.
		case R.id.needGone1:
			
			Intent go = new Intent();
			Bundle carinfo = new Bundle();
			
	            if(tvCardNum.getText().length() > 10){
	            	
	            	carinfo.putString("act", "解约");
					carinfo.putString("platenum", tvPlatenum.getText().toString());
					
					removePW = ConfirmPopupWindow.Show(viewShow, this, removeitemsOnClick, "确定解约？",true);
					
	            }else{
	            	MobclickAgent.onEvent(mContext, "clickSignBankOfCarInfo");
	    			carinfo.putString("act", "签约");
	    			carinfo.putString("from", "info");
					carinfo.putString("platenum", tvPlatenum.getText().toString());
					// "from" is set to "info" only on this branch and goes to the signing screen
					// along with the act and the plate.
					go.putExtras(carinfo);
					go.setClass(getBaseContext(),SignContractNewActivity.class);
					startActivityForResult(go, 1);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	            	
	            }
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without a result (e.g. back pressed) delivers no data
		if (data == null) {
			return;
		}
		// pay_result must equal "签约成功" exactly. Only then are the returned card number stored and
		// shown and bindCard set to "bindCardNumAdd" for setResult.
		String payinfo = data.getStringExtra("pay_result");
		switch (requestCode) {
		case 1:
			if(payinfo.equals("签约成功")){
				autoPayMode = "1";
				cardNum = data.getStringExtra("cardnum");
				tvsign2.setText("银行卡号");
				tvCardNum.setText(CommonFunction
						.getBankCardWithInv(cardNum));
				needChange.setText("解约");
				needChange.setTextColor(Color.RED);
				bindCard = "bindCardNumAdd";
				MobclickAgent.onEvent(mContext, "signBankSuccessOfCarInfo");
				ConfirmPopupWindow.Show(viewShow, this, null, "签约成功!", false);
			}
			break;

		default:
			break;
		}
		
	}
}
