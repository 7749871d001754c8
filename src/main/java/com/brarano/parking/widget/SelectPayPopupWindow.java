/*
 * Builds the bottom payment-method chooser. It inflates alert_dialog_pay, passes each of the three
 * pay icons through SetImageDark.setImageStateDark, and hides each method row whose Constant flag
 * is 0. It shows the rlNull placeholder only when all three flags are 0. All three icon clicks go
 * to the caller's listener, which tells the method apart by the clicked view. The window is
 * focusable, uses the AnimBottom animation, and dismisses itself when a touch is released above
 * pop_layout.
 */
package com.brarano.parking.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brarano.parking.R;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.SetImageDark;

/**
 * 自定义支付方式对话框
 */

public class SelectPayPopupWindow extends PopupWindow {
	private View mMenuView;
	private ImageButton imgbtnUnionPay,imgbtnWeChatPay,imgbtnAliPay;
	private LinearLayout llUnionPay, llWeChatPay, llAliPay;
	private RelativeLayout rlNull;
	/**
	 * Leaves all fields null and the window unconfigured, with no content view.
	 */
	public SelectPayPopupWindow(){}

	public SelectPayPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		 LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mMenuView = inflater.inflate(R.layout.alert_dialog_pay, null);
	        imgbtnUnionPay = (ImageButton) mMenuView.findViewById(R.id.imgbtnUnionPay);
	        imgbtnWeChatPay = (ImageButton) mMenuView.findViewById(R.id.imgbtnWeChatPay);
	        imgbtnAliPay = (ImageButton) mMenuView.findViewById(R.id.imgbtnAliPay);
			SetImageDark.setImageStateDark(imgbtnUnionPay);
			SetImageDark.setImageStateDark(imgbtnWeChatPay);
			SetImageDark.setImageStateDark(imgbtnAliPay);
			llUnionPay = (LinearLayout) mMenuView.findViewById(R.id.llUnionPay);
			llWeChatPay = (LinearLayout) mMenuView.findViewById(R.id.llWeChatPay);
			llAliPay = (LinearLayout) mMenuView.findViewById(R.id.llAliPay);
			rlNull = (RelativeLayout) mMenuView.findViewById(R.id.rlNull);
	        
	    	// Flags are read once, here; later changes to Constant do not affect an existing
	    	// window. Example: alipay 0, unionpay 1, wechatpay 1 hides only the Alipay row and
	    	// leaves rlNull alone.
	    	if(Constant.alipay==0 ){
	    		llAliPay.setVisibility(View.GONE);
	    	}
	    	if(Constant.unionpay==0){
	    		llUnionPay.setVisibility(View.GONE);
	    	}
	    	if(Constant.wechatpay==0){
	    		llWeChatPay.setVisibility(View.GONE);
	    	}
	    	// Only when all three are 0; otherwise rlNull keeps whatever visibility the layout
	    	// gives it.
	    	if(Constant.wechatpay==0&&Constant.unionpay==0&&Constant.alipay==0){
	    		rlNull.setVisibility(View.VISIBLE);
	    	}
	        // 设置按钮监听
	        
	        imgbtnUnionPay.setOnClickListener(itemsOnClick);
	        imgbtnWeChatPay.setOnClickListener(itemsOnClick);
	        imgbtnAliPay.setOnClickListener(itemsOnClick);
	        // 设置弹出窗体的View
	        this.setContentView(mMenuView);
	        // 设置弹出窗体的宽
	        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        // 设置弹出窗体的高
	        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        // 设置弹出窗体可获取焦点
	        this.setFocusable(true);
	        // 设置弹出窗体动画效果
	        this.setAnimationStyle(R.style.AnimBottom);
	        // 实例化一个ColorDrawable颜色为半透明
	        ColorDrawable dw = new ColorDrawable(0xb0000000);
	        // 设置弹出窗体的背景
	        this.setBackgroundDrawable(dw);


	        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
	        mMenuView.setOnTouchListener(new View.OnTouchListener() {

	            // Compares the release point with the top of pop_layout, so only releases in the
	            // strip above the panel close the window.
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {

	                // getTop is relative to pop_layout's parent while event.getY is relative to
	                // mMenuView. Example: top 600, release at y 400 dismisses; release at y 700
	                // keeps it open.
	                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
	                int y=(int) event.getY();
	                // Only the release is checked, so a touch that starts inside the panel but
	                // ends above it still dismisses.
	                if(event.getAction()==MotionEvent.ACTION_UP){
	                    if(y<height){
	                        dismiss();
	                    }
	                }
	                // Returns true for every event, so mMenuView consumes the whole gesture and
	                // its children get none of it through this listener.
	                return true;
	            }
	        });

	}

}
