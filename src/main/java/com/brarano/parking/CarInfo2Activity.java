/*
 * Shows one car's details: its plate number, the bank card bound to it, and an auto-pay limit
 * picked on a four-stop seek bar. Launch extras fill the shared fields and views, each bar
 * selection sends a limit request, and deleting the car or unbinding the card goes through a
 * confirm dialog that turns into a progress dialog while the request runs. Every server reply
 * comes back through handler, keyed by the message codes, and updates the same fields (cardNum,
 * limitamount, autoPayMode, bindCard, info). When the screen closes, setResult() packs those
 * fields into the result for the caller.
 */
package com.brarano.parking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedListener;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedSeekBar;
import com.brarano.parking.customcontrls.ui.phasedseekbar.SimplePhasedAdapter;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.Rsa;
import com.brarano.parking.utils.SetImageDark;
import com.brarano.parking.widget.ConfirmPopupWindow;
import com.brarano.parking.widget.DialogLoading;
import com.brarano.parking.widget.ErrorPopupWindow;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo2Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Root view inflated in onCreate; the popups use it as their anchor.
	 */
	private View viewShow;
	private TextView tvBack;
	private ImageView back_image;

	private SweetAlertDialog removePW;
	private SweetAlertDialog deletePW;
	private ErrorPopupWindow errorPopupWindow;

	private Button btnAddBankCard;
	private Button btnDelete;
	private ImageView ivBackgound;
	private ImageView ivBankimg;
	private RelativeLayout rlBank;
	private RelativeLayout rlLimitGone;
	private TextView tvBankName;

	private TextView tvBankCardType;
	private TextView tvCardNum;
	private TextView tvPlatenum;
	private String cardNum = "";
	/**
	 * Message codes given to MyHttp and matched in handler's switch; each request names the code
	 * its reply arrives with, and the *_ERR codes get the "网络不给力~" failure text in the dialogs.
	 */
	private static final int GET_CARD_NUMBER = 0;
	private static final int AUTO_PAY_OPEN = 1;
	private static final int AUTO_PAY_CLOSE = 2;
	private static final int DELETE_CAR = 3;
	private static final int REMOVE_BANKCARD = 4;
	private static final int LIMIT_MONEY = 5;
	private static final int DELETE_CAR_ERR = 6;
	private static final int REMOVE_BANKCARD_ERR = 7;
	private String autoPayMode = "0";// '是否开通自动支付;1,已开通(自动支付);0,没开通(手动支付)';
	/**
	 * Holds the "tips" text from an auto-pay reply and is returned to the caller under "info".
	 */
	private String info = "";
	/**
	 * Marker returned to the caller: "bindCardNumAdd" after a card is bound here,
	 * "bindCardNumRemove" after it is unbound, empty otherwise.
	 */
	private String bindCard = "";
	/**
	 * Read from the launch extras; "settings" makes the result intent target Settings2Activity,
	 * anything else targets MainActivity. It must not be null when setResult() or the delete reply
	 * runs, since equals is called on it.
	 */
	private String from = "";
	private boolean isShow = false;

	private boolean isNeedShowLoading = false;
	private Bundle bundle;
	/**
	 * Both helpers are built with this activity; myHttp sends the requests and myJson parses the
	 * replies in handler.
	 */
	private MyJson myJson = new MyJson(this);
	private MyHttp myHttp = new MyHttp(this);

	/**
	 * Inflates the layout into viewShow first so that ini() can find its views and the popups have
	 * an anchor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		viewShow = inflater.inflate(R.layout.activity_car_info2, null);
		setContentView(viewShow);

		ini();
	}

	/**
	 * Stops 0 to 3 stand for the limits "0", "50", "100" and "200"; the same mapping is used in
	 * the listener, in ini(), in onActivityResult and in the LIMIT_MONEY revert.
	 */
	protected PhasedSeekBar psbLimit;

	private String limitamount;
	// The limit and mode before the last selection, put back if the server refuses it
	private String oldLimit, oldMode;
	/**
	 * Dismissed when an auto-pay open or close reply arrives.
	 */
	DialogLoading loadingDialog;

	/**
	 * Binds the views and click listeners, sets up the limit bar, then fills the screen from the
	 * launch extras; with no extras the plate, card and limit stay empty.
	 */
	void ini() {
		loadingDialog = new DialogLoading(this);

		((TextView) findViewById(R.id.title)).setText("车辆信息");
		tvBack = (TextView) findViewById(R.id.tvback);
		back_image = (ImageView) findViewById(R.id.back_image);

		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
	
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);

		btnAddBankCard = (Button) findViewById(R.id.btnAddBankCard);
		btnAddBankCard.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		// Applies the helper's dark-state styling to the delete button.
		SetImageDark.setImageStateDark(btnDelete);
		ivBackgound = (ImageView) findViewById(R.id.ivBackgound);
		ivBankimg = (ImageView) findViewById(R.id.ivBankimg);
		tvBankName = (TextView) findViewById(R.id.tvBankName);

		tvBankCardType = (TextView) findViewById(R.id.tvBankCardType);
		rlBank = (RelativeLayout) findViewById(R.id.rlBank);
		rlBank.setOnClickListener(this);

		tvCardNum = (TextView) findViewById(R.id.tvCardNum);
		tvPlatenum = (TextView) findViewById(R.id.tvPlatenum);
		psbLimit = (PhasedSeekBar) findViewById(R.id.psbLimit);
		rlLimitGone = (RelativeLayout) findViewById(R.id.rlLimitGone);
		// One drawable per stop; the four entries must match the four positions the listener
		// handles.
		psbLimit.setAdapter(new SimplePhasedAdapter(getResources(),
				new int[] { R.drawable.limit_img, R.drawable.limit_img,
						R.drawable.limit_img, R.drawable.limit_img }));
		psbLimit.setListener(new PhasedListener() {

			@Override
			public void onPositionSelected(int position) {
				// Every selection is reported to the server as the new limit
				oldLimit = limitamount;
				oldMode = autoPayMode;
				// The request is sent in finally, so it goes out even for a position outside 0 to
				// 3; in that case limitamount keeps its old value. For example, position 2 sets
				// limitamount "100" and mode "1", and the URL ends "&amount=100".
				try {
					switch (position) {
					case 0:
						limitamount = "0";
						autoPayMode = "0";
						break;
					case 1:
						limitamount = "50";
						autoPayMode = "1";
						break;
					case 2:
						limitamount = "100";
						autoPayMode = "1";
						break;
					case 3:
						limitamount = "200";
						autoPayMode = "1";
						break;
					}
				} finally {
					myHttp.getJson(
							handler,
							LIMIT_MONEY,
							"mycar.php?act=limitamount&platenum="
									+ tvPlatenum.getText().toString()
									+ "&amount=" + limitamount, 3000, true);

				}

			}
		});

		// The caller must supply "cardnum" and "limitamount", because both are dereferenced below
		// and a switch on a null String throws NullPointerException.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
			cardNum = bundle.getString("cardnum");
			tvPlatenum.setText(bundle.getString("platenum"));
			autoPayMode = bundle.getString("isautopay");
			limitamount = bundle.getString("limitamount");

			// A limit that is not one of the four strings leaves the bar at its current position.
			switch (limitamount) {
			case "0":
				psbLimit.setPosition(0);
				break;
			case "50":
				psbLimit.setPosition(1);
				break;
			case "100":
				psbLimit.setPosition(2);
				break;
			case "200":
				psbLimit.setPosition(3);
				break;
			}

			// A card number longer than four characters counts as a bound card; the default ""
			// shows the add-card button instead.
			if (cardNum.length() > 4) {
				card_bank = bundle.getString("card_bank");
				card_type = bundle.getString("card_type");
				card_logo = bundle.getString("card_logo");
				card_back = bundle.getString("card_back");
				card_font_color = bundle.getString("card_font_color");

				tvBankName.setText(card_bank);
				tvBankCardType.setText(card_type);

				// Blue is the default. card_back picks the background and the placeholder image
				// for the bank logo; a value outside the four colours keeps the blue background
				// and leaves options unchanged.
				String ivBackgoundPic = "drawable://" + R.mipmap.blueback;
				switch (card_back) {
				case "yellow":
					ivBackgoundPic = "drawable://" + R.mipmap.yellowback;
					options = new DisplayImageOptions.Builder()
							.showStubImage(R.mipmap.yellow_bank)
							.showImageForEmptyUri(R.mipmap.yellow_bank)
							.showImageOnFail(R.mipmap.yellow_bank)
							.cacheOnDisc(true).cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case "red":
					ivBackgoundPic = "drawable://" + R.mipmap.redback;
					options = new DisplayImageOptions.Builder()
							.showStubImage(R.mipmap.red_bank)
							.showImageForEmptyUri(R.mipmap.red_bank)
							.showImageOnFail(R.mipmap.red_bank)
							.cacheOnDisc(true).cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case "green":
					ivBackgoundPic = "drawable://" + R.mipmap.greenback;
					options = new DisplayImageOptions.Builder()
							.showStubImage(R.mipmap.green_bank)
							.showImageForEmptyUri(R.mipmap.green_bank)
							.showImageOnFail(R.mipmap.green_bank)
							.cacheOnDisc(true).cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				case "blue":
					ivBackgoundPic = "drawable://" + R.mipmap.blueback;
					options = new DisplayImageOptions.Builder()
							.showStubImage(R.mipmap.blue_bank)
							.showImageForEmptyUri(R.mipmap.blue_bank)
							.showImageOnFail(R.mipmap.blue_bank)
							.cacheOnDisc(true).cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					break;
				}
				mImageLoader.displayImage(ivBackgoundPic, ivBackgound,
						new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.mipmap.blueback)
								.cacheOnDisc(true).cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
						});
				mImageLoader.displayImage(card_logo, ivBankimg, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
						});
				rlBank.setVisibility(View.VISIBLE);
				btnAddBankCard.setVisibility(View.GONE);
				// The shown number is formatted by CommonFunction.getBankCardWithInv, while
				// cardNum keeps the raw value for the unbind request.
				tvCardNum.setText(CommonFunction.getBankCardWithInv(cardNum));
			} else {
				// With no card, the limit section and the card panel are hidden and only the
				// add-card button is shown.
				rlLimitGone.setVisibility(View.GONE);
				rlBank.setVisibility(View.GONE);
				btnAddBankCard.setVisibility(View.VISIBLE);
				isShow = true;
			}

			isNeedShowLoading = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the add-card button, the delete button, the card panel and the two
		// back controls.
		switch (v.getId()) {
		case R.id.btnAddBankCard:
			MobclickAgent.onEvent(mContext, "clickSignBankOfCarInfo");
			// Request code 1 is the one onActivityResult handles; the child gets the current limit
			// and plate, and "from" set to "info".
			startActivityForResult(
					new Intent()
							.setClass(getBaseContext(),
									SignContractNewActivity.class)
							.putExtra("act", "签约")
							.putExtra("limitamount", limitamount)
							.putExtra("platenum", tvPlatenum.getText().toString())
							.putExtra("from", "info"), 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.btnDelete:
			// deletePW is kept in a field because the DELETE_CAR reply in handler reuses this same
			// dialog to show success or failure.
			deletePW = new SweetAlertDialog(this,
					SweetAlertDialog.WARNING_TYPE)
					.setTitleText("确定删除车辆吗?")
					.setContentText("删除后无法享受线上活动")
					.setCancelText("取  消")
					.setConfirmText("删  除")
					.showCancelButton(true)
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									// On confirm the warning dialog turns into a progress dialog
									// in place; the cancel button is hidden so it cannot be
									// dismissed while the delete request runs.
									sweetAlertDialog
											.getProgressHelper()
											.setRimColor(
													Color.parseColor("#50b347"));
									sweetAlertDialog.setTitleText("提醒:")
											.showCancelButton(false)
											.setContentText("删除后无法使用优惠券哦")
											.changeAlertType(
													SweetAlertDialog.PROGRESS_TYPE);
									myHttp.getJsonReErr(
											handler,
											DELETE_CAR,
											DELETE_CAR_ERR,
											"mycar.php?act=del&version=2.1&platenum="
													+ tvPlatenum.getText()
															.toString(), 3000,
											true);

								}
							})
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
								}
							});
			deletePW.show();

			break;
		case R.id.rlBank:
			// Same two-stage dialog as delete. removePW must stay set until the REMOVE_BANKCARD or
			// REMOVE_BANKCARD_ERR reply updates it.
			removePW = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("确定解除银行卡绑定吗?")
					.setContentText("解绑后无法使用代扣哦")
					.setCancelText("取  消")
					.setConfirmText("解  绑")
					.showCancelButton(true)
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog
											.getProgressHelper()
											.setRimColor(
													Color.parseColor("#50b347"));
									sweetAlertDialog.setTitleText("提醒:")
											.showCancelButton(false)
											.setContentText("解绑后还可使用在线支付")
											.changeAlertType(
													SweetAlertDialog.PROGRESS_TYPE);

									RequestParams params1 = new RequestParams();

									// The card number is encrypted with the public key before it
									// is posted; trim() removes surrounding whitespace from the
									// encoded result.
									params1.add("cardnum",
											Rsa.encryptByPublic(cardNum).trim());
									// The plate is URL-encoded as UTF-8 before encryption. Java
									// guarantees UTF-8 support, so the catch is not expected to
									// run; if it did, the request would go out without a platenum.
									try {
										params1.add(
												"platenum",
												Rsa.encryptByPublic(
														URLEncoder.encode(
																tvPlatenum
																		.getText()
																		.toString(),
																"UTF-8"))
														.trim());
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									myHttp.getJsonByPostReErr(handler,
											REMOVE_BANKCARD,
											REMOVE_BANKCARD_ERR,
											"unionpay_bind.php?act=remove&version=2.1",
											params1, 3000, true);
								}
							})
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
								}
							});
			removePW.show();
			break;
		// Both back controls behave like the hardware back key in onKeyDown: store the result,
		// finish, then play the slide-out animation.
		case R.id.back_image:
			setResult();
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.tvback:
			setResult();
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returning without a result (e.g. back pressed) delivers no data. Otherwise data is read
		// before requestCode is checked, so every child started for a result must return an Intent
		// carrying "pay_result", or equals() below throws NullPointerException.
		if (data == null) {
			return;
		}
		String payinfo = data.getStringExtra("pay_result");

		switch (requestCode) {
		// Only the "签约成功" reply changes anything; any other pay_result leaves the screen as it
		// was.
		case 1:
			if (payinfo.equals("签约成功")) {
				autoPayMode = "1";
				// The card number and limit now come from the child's result and replace the ones
				// given at launch.
				cardNum = data.getStringExtra("cardnum");
				tvCardNum.setText(CommonFunction.getBankCardWithInv(cardNum));
				bindCard = "bindCardNumAdd";
				limitamount = data.getStringExtra("limitamount");
				switch (limitamount) {
				case "0":
					psbLimit.setPosition(0);
					break;
				case "50":
					psbLimit.setPosition(1);
					break;
				case "100":
					psbLimit.setPosition(2);
					break;
				case "200":
					psbLimit.setPosition(3);
					break;
				}

				// Same display logic as in ini(), but it also re-shows the limit section, which
				// ini() hides when there is no card.
				if (cardNum.length() > 4) {
					rlLimitGone.setVisibility(View.VISIBLE);
					card_bank = data.getStringExtra("bankName");
					card_type = data.getStringExtra("bankCardType");
					card_logo = data.getStringExtra("card_logo");
					card_back = data.getStringExtra("card_back");
					card_font_color = data.getStringExtra("card_font_color");

					tvBankName.setText(card_bank);
					tvBankCardType.setText(card_type);

					String ivBackgoundPic = "drawable://" + R.mipmap.blueback;
					switch (card_back) {
					case "yellow":
						ivBackgoundPic = "drawable://" + R.mipmap.yellowback;
						options = new DisplayImageOptions.Builder()
								.showStubImage(R.mipmap.yellow_bank)
								.showImageForEmptyUri(R.mipmap.yellow_bank)
								.showImageOnFail(R.mipmap.yellow_bank)
								.cacheOnDisc(true).cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						break;
					case "red":
						ivBackgoundPic = "drawable://" + R.mipmap.redback;
						options = new DisplayImageOptions.Builder()
								.showStubImage(R.mipmap.red_bank)
								.showImageForEmptyUri(R.mipmap.red_bank)
								.showImageOnFail(R.mipmap.red_bank)
								.cacheOnDisc(true).cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						break;
					case "green":
						ivBackgoundPic = "drawable://" + R.mipmap.greenback;
						options = new DisplayImageOptions.Builder()
								.showStubImage(R.mipmap.green_bank)
								.showImageForEmptyUri(R.mipmap.green_bank)
								.showImageOnFail(R.mipmap.green_bank)
								.cacheOnDisc(true).cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						break;
					case "blue":
						ivBackgoundPic = "drawable://" + R.mipmap.blueback;
						options = new DisplayImageOptions.Builder()
								.showStubImage(R.mipmap.blue_bank)
								.showImageForEmptyUri(R.mipmap.blue_bank)
								.showImageOnFail(R.mipmap.blue_bank)
								.cacheOnDisc(true).cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						break;
					}
					mImageLoader.displayImage(ivBackgoundPic, ivBackgound,
							new DisplayImageOptions.Builder()
									.showImageForEmptyUri(R.mipmap.blueback)
									.cacheOnDisc(true).cacheInMemory(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}
							});
					mImageLoader.displayImage(card_logo, ivBankimg, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}
							});
					rlBank.setVisibility(View.VISIBLE);
					btnAddBankCard.setVisibility(View.GONE);
					tvCardNum.setText(CommonFunction
							.getBankCardWithInv(cardNum));
				} else {
					rlBank.setVisibility(View.GONE);
					btnAddBankCard.setVisibility(View.VISIBLE);
					isShow = true;
				}

				isNeedShowLoading = true;
				MobclickAgent.onEvent(mContext, "signBankSuccessOfCarInfo");
				// Confirmation popup anchored on the root view, shown after the fields and views
				// are updated.
				ConfirmPopupWindow.Show(viewShow, CarInfo2Activity.this, null,
						"绑定银行卡成功!", false);
			}
			break;
		}
	}

	/**
	 * Builds the result from the current fields and calls the two-argument setResult. The class
	 * only sets the intent's component; the result goes to whichever activity started this one for
	 * a result.
	 */
	void setResult() {
		Intent intent;
		if (from.equals("settings")) {
			intent = new Intent(this, Settings2Activity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}

		intent.putExtra("platenum", tvPlatenum.getText().toString());
		intent.putExtra("info", info);

		intent.putExtra("cardnum", cardNum);
		intent.putExtra("bindCard", bindCard);
		intent.putExtra("autoPayMode", autoPayMode);
		intent.putExtra("limitamount", limitamount);
		intent.putExtra("bankName", card_bank);
		intent.putExtra("bankCardType", card_type);
		intent.putExtra("card_logo", card_logo);
		intent.putExtra("card_back", card_back);
		intent.putExtra("card_font_color", card_font_color);
		setResult(RESULT_OK, intent);
	}

	/**
	 * The back key runs setResult() before finish() so the caller gets the latest card and limit;
	 * the event is still passed to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult();
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private String card_logo;
	private String card_back;
	private String card_font_color;
	/**
	 * Created as a field with the default constructor, so it is bound to the creating thread's
	 * looper and its replies run on the UI thread.
	 */
	Handler handler = new Handler() {
		// Hold the last parsed LIMIT_MONEY and REMOVE_BANKCARD replies.
		private String[] rr;
		private String[] res;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonlist = null;
			// Each reply case except the two *_ERR ones reads jsonlist, so those replies must
			// carry a JSONObject in obj.
			if (msg.obj != null) {
				jsonlist = (JSONObject) msg.obj;
			}
			switch (msg.what) {
			// An "act" of 1 means the change took effect and its tips are kept for the result;
			// otherwise the mode stays at the value it had before the request.
			case AUTO_PAY_OPEN:
				loadingDialog.dismiss();
				try {
					if (jsonlist.getInt("act") == 1) {
						autoPayMode = "1";
						info = jsonlist.getString("tips");
					} else {
						autoPayMode = "0";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case AUTO_PAY_CLOSE:
				loadingDialog.dismiss();
				try {
					if (jsonlist.getInt("act") == 1) {
						autoPayMode = "0";
						info = jsonlist.getString("tips");
					} else {
						autoPayMode = "1";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// On success the result carries only info="delete", not the card and limit fields. The
			// confirm button then finishes the screen directly.
			case DELETE_CAR:
				try {
					if (jsonlist.getInt("act") == 1) {
						Intent intent;
						if (from.equals("settings")) {
							intent = new Intent(CarInfo2Activity.this,
									Settings2Activity.class);
						} else {
							intent = new Intent(CarInfo2Activity.this,
									MainActivity.class);
						}
						intent.putExtra("info", "delete");
						setResult(RESULT_OK, intent);
						deletePW.setTitleText("成功!")
								.setContentText("您已成功删除车辆!")
								.setConfirmText("确  定")
								.showCancelButton(false)
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												deletePW.dismiss();
												finish();
											}
										})
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					} else {
						deletePW.setTitleText("失败!")
								.setContentText(jsonlist.getString("tips"))
								.setConfirmText("确  定")
								.showCancelButton(false)
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												deletePW.dismiss();
											}
										})
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case DELETE_CAR_ERR:
				deletePW.setTitleText("失败!").setContentText("网络不给力~")
						.setConfirmText("确  定").showCancelButton(false)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								deletePW.dismiss();
							}
						}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
				break;
			case REMOVE_BANKCARD:
				// bindBankCard gives a status in res[0] and a message in res[1]; "1" is success,
				// and the message is shown as a toast on success and in the dialog on failure.
				res = myJson.bindBankCard(jsonlist);
				if (res[0].equals("1")) {
					removePW.setTitleText("成功!").setContentText("您已成功解绑银行卡!")
							.setConfirmText("确  定").showCancelButton(false)
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									removePW.dismiss();
								}
							}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					MobclickAgent.onEvent(mContext, "terminateSignBank");
					// After unbinding, the screen goes back to the no-card layout, the mode goes
					// to manual ("0") and cardNum is cleared, so the next setResult() reports no
					// card.
					btnAddBankCard.setVisibility(View.VISIBLE);
					rlLimitGone.setVisibility(View.GONE);
					rlBank.setVisibility(View.GONE);
					psbLimit.setPosition(3);
					autoPayMode = "0";
					cardNum = "";
					bindCard = "bindCardNumRemove";
					Toast.makeText(CarInfo2Activity.this, res[1],
							Toast.LENGTH_SHORT).show();
				} else {
					removePW.setTitleText("失败!").setContentText(res[1])
							.setConfirmText("确  定").showCancelButton(false)
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sDialog) {
									removePW.dismiss();
								}
							}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
				}
				break;
			case REMOVE_BANKCARD_ERR:
				removePW.setTitleText("失败!").setContentText("网络不给力~")
						.setConfirmText("确  定").showCancelButton(false)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								removePW.dismiss();
							}
						}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
				break;
			case LIMIT_MONEY:
				rr = myJson.carLimitMoney(jsonlist);
				// rr[0] equal to "0" means the server refused the limit, and rr[1] is the reason
				// shown in the popup. The bar, limit and mode go back to what they were.
				if (rr[0].equals("0")) {
					limitamount = oldLimit;
					autoPayMode = oldMode;
					psbLimit.setPosition(Arrays.asList("0", "50", "100", "200").indexOf(limitamount));
					errorPopupWindow = new ErrorPopupWindow(
							CarInfo2Activity.this, rr[1]);
					errorPopupWindow.showAtLocation(viewShow, Gravity.CENTER,
							0, 0);
				}
				// With fewer than four characters in cardNum (for example "" after unbinding), the
				// stored limit is forced to "0" whatever the reply says.
				if (cardNum.length() < 4) {
					limitamount = "0";
				}
				break;
			}

		}
	};
	/**
	 * Bank name and card type from the extras or the signing result; they are returned to the
	 * caller as "bankName" and "bankCardType".
	 */
	private String card_bank;
	private String card_type;

}
