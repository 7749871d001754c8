/*
 * Shows one order taken from the launching intent's "Order" extra. Text views are filled from the
 * order's getters, the "platenum" extra and Constant.user, and the status code is mapped to a
 * label. If the extra is missing, every field keeps its layout default. Both the back text and the
 * back image in the title bar finish the screen with a slide transition.
 */
package com.brarano.parking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.MyXiuOrderRecord;
import com.brarano.parking.utils.Constant;

public class MyXiuOrderInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvPlatenum;
	private String platenum;
	private TextView tvBack;
	private ImageView back_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_xiuorder_info);
		tvPlatenum = (TextView) findViewById(R.id.tvPlatenum);

		((TextView)findViewById(R.id.title)).setText("订单详情");
		MyXiuOrderRecord order = (MyXiuOrderRecord) getIntent()
				.getSerializableExtra("Order");
		// The plate number is read only when an order was passed; without one it is not shown
		// either.
		if (order != null) {
			tvPlatenum.setText(getIntent().getExtras().getString("platenum"));// 传递过来的车牌号
			((TextView) findViewById(R.id.tvOrder)).setText(order.get_orderid());
			((TextView) findViewById(R.id.tvOrderName)).setText(order.get_orderservice());
			((TextView) findViewById(R.id.tvOrderTime)).setText(order.get_ordertime());
			((TextView) findViewById(R.id.tvCreateOrderTime)).setText(order.get_createtime());
			((TextView) findViewById(R.id.tvPhone)).setText(Constant.user);

			((TextView) findViewById(R.id.tvMoney)).setText(order.get_orderamount()+ "元");
			// Codes "0", "1" and "2" map to booked, completed and refunded labels. Any other code
			// leaves the status view unchanged.
			switch (order.get_orderstatus()) {
			case "0":
				((TextView) findViewById(R.id.tvOrderStatus)).setText("已预约");
				break;
			case "1":
				((TextView) findViewById(R.id.tvOrderStatus)).setText("已完成");
				break;
			case "2":
				((TextView) findViewById(R.id.tvOrderStatus)).setText("已退款");
				break;
			}
		}
		// 添加标题栏返回监听
		tvBack = (TextView) findViewById(R.id.tvback);
		back_image = (ImageView) findViewById(R.id.back_image);
		// Both back controls are hidden in the layout until made visible here.
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			// Runs after finish so the closing uses the left-in, right-out slide instead of the
			// default transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;	
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;	
		}
	}

}
