/*
 * Builds the home-screen icon menu as a popup. The constructor inflates alert_main, looks up its
 * icons and badges, and sends the clicks of ten icons to the one listener passed in. It sets the
 * pay badge and label from is_exist_unpay and the activity badge from is_activity, each compared
 * with "1". It then calls comm() to install the view and window settings, so the popup is ready to
 * show once built. Afterwards showPayRed and hideRed flip the same pay badge and label, and
 * showGuid lays a highlight guide over the coupon icon using the stored Activity.
 */
package com.brarano.parking.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarano.parking.R;
import com.jaydenxiao.guider.HighLightGuideView;

import java.io.File;

/**
 * 本类用于首页图标设置的PopupWindow菜单
 *
 */
public class MainPopupWindow extends PopupWindow {

	private Button btnCancel, btnConfirm;
	private ProgressBar pb;
	int i = 0;
	File file;
	int fileLength;
	int nowfiled;
	private ListView lv;
	private ImageButton imgBtnCoupon,imgBtnMap,imgBtnMessage,imgBtnQueryViolation,imgBtnPay;
	public  ImageButton imgBtnActivity;
	private View mMenuView;
	private ImageButton imgSettings,imgBtnParkRecord,imgXiuManage,imgShare;
	/**
	 * Kept only for showGuid, which needs the Activity to build the guide overlay.
	 */
	private Activity con;
	//未支付提示
	private ImageView ivRedPointPay;
	//支付按钮文字
	private TextView tvBtnPay;
	//活动提示
	private ImageView ivRedPointXiu;
	/**
	 * Public, like imgBtnActivity, so callers can change the activity label directly.
	 */
	public TextView tvActivity;


	/**
	 * Leaves every view field null and never calls comm(), so no content view or window settings
	 * are applied.
	 */
	public MainPopupWindow(){}
	
	/**
	 * Both flag strings must be non-null because equals is called on them. Any value other than
	 * "1", such as "0", is treated as no.
	 */
	public MainPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			String is_exist_unpay,String is_activity) {
		super(context);
		con = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Inflated with no parent, so the root gets no layout params from a container and the
		 // window size comes from comm() and setheight.
		 mMenuView = inflater.inflate(R.layout.alert_main, null);
		
		 TextView title = (TextView)mMenuView.findViewById(R.id.title);
		 title.setText("示例应用");
		 
		 tvBtnPay = (TextView)mMenuView.findViewById(R.id.tvBtnPay);
		 tvActivity = (TextView)mMenuView.findViewById(R.id.tvActivity);
		 imgBtnActivity = (ImageButton)mMenuView.findViewById(R.id.imgActivity);
		 imgBtnCoupon = (ImageButton)mMenuView.findViewById(R.id.imgCoupon);
		 imgBtnMap = (ImageButton)mMenuView.findViewById(R.id.imgBtnMap);
		 imgBtnMessage = (ImageButton)mMenuView.findViewById(R.id.imgBtnMessage);
		 imgBtnQueryViolation = (ImageButton)mMenuView.findViewById(R.id.imgBtnQueryViolation);
		 imgBtnPay = (ImageButton)mMenuView.findViewById(R.id.imgBtnPay);
		 imgBtnParkRecord = (ImageButton)mMenuView.findViewById(R.id.imgBtnParkRecord);
		 imgShare = (ImageButton)mMenuView.findViewById(R.id.imgShare);
		 imgSettings = (ImageButton)mMenuView.findViewById(R.id.imgSettings);
		 imgXiuManage = (ImageButton)mMenuView.findViewById(R.id.imgXiuManage);
		 ivRedPointPay = (ImageView)mMenuView.findViewById(R.id.ivRedPointPay);
		 ivRedPointXiu = (ImageView)mMenuView.findViewById(R.id.ivRedPointXiu);
		 
		 imgSettings.setOnClickListener(itemsOnClick);
		 imgXiuManage.setOnClickListener(itemsOnClick);
		 imgShare.setOnClickListener(itemsOnClick);
		 imgBtnActivity.setOnClickListener(itemsOnClick);
		 imgBtnCoupon.setOnClickListener(itemsOnClick);
		 imgBtnPay.setOnClickListener(itemsOnClick);
		 imgBtnParkRecord.setOnClickListener(itemsOnClick);
		 imgBtnMap.setOnClickListener(itemsOnClick);
		 imgBtnMessage.setOnClickListener(itemsOnClick);
		 imgBtnQueryViolation.setOnClickListener(itemsOnClick);
		//判断是否存在未支付订单
		 if(is_exist_unpay.equals("1")){
				ivRedPointPay.setVisibility(View.VISIBLE);
				tvBtnPay.setText("补缴");
			}else{
				ivRedPointPay.setVisibility(View.GONE);
				tvBtnPay.setText("停车结算");
			}
		//判断是否有活动
		if(is_activity.equals("1")){
			ivRedPointXiu.setVisibility(View.VISIBLE);
		}else{
			ivRedPointXiu.setVisibility(View.GONE);			
		}
				
		// Must run after mMenuView is inflated, since comm() installs it as the content view.
		comm();
	}
	
	/**
	 * Anchors the guide on imgBtnCoupon with style 1, so it needs both con and imgBtnCoupon set by
	 * the full constructor.
	 */
	public void  showGuid(){
		HighLightGuideView.builder(this.con)
		.addHighLightGuidView(imgBtnCoupon,
				R.mipmap.dmtext)
		.setHighLightStyle(1)
		.show();
	}
	//显示补缴红点
	public void showPayRed(){
		ivRedPointPay.setVisibility(View.VISIBLE);
		tvBtnPay.setText("补缴");
	}
	//隐藏补缴红点
	public void hideRed(){
		ivRedPointPay.setVisibility(View.GONE);
		tvBtnPay.setText("停车结算");
	}
	
	
	/**
	 * comm() sets only the width, so the height is left to callers of this method.
	 */
	void setheight(int y) {
		this.setHeight(y);
	}
	/**
	 * Not focusable, so the window behind keeps input focus. The background 0xb0000000 is black
	 * with alpha 0xb0, that is 176 of 255, about 69% opaque.
	 */
	void comm(){
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.HomeShow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
