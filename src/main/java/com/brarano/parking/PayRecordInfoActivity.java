/*
 * Shows the full details of one payment record passed in as the serializable "PayRecord" extra,
 * which the list screen sends when a row is tapped, and offers two back controls that close it.
 */
package com.brarano.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.PayRecord;

public class PayRecordInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvPlatenum;
	private TextView tvBack;
	private ImageView back_image;
	private String platenum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_parkrecord_info);
		tvPlatenum = (TextView) findViewById(R.id.tvPlatenum);
		((TextView) findViewById(R.id.title)).setText("停车详情");

		Intent intent = getIntent();
		PayRecord pr = (PayRecord) intent.getSerializableExtra("PayRecord");
		// Without the extra, the detail fields keep their layout text and the plate number keeps
		// its layout visibility.
		if (pr != null) {
			tvPlatenum.setText(pr.getplatenum());
			tvPlatenum.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvParkNameInfo)).setText(pr
					.getparkName());
			((TextView) findViewById(R.id.tvEnterTime)).setText(pr
					.getenterTime());
			((TextView) findViewById(R.id.tvExitTimeInfo))
					.setText(pr.getallexitTime());
			((TextView) findViewById(R.id.tvParkLong)).setText(pr
					.getparkLong());
			((TextView) findViewById(R.id.tvPayTypeInfo)).setText(pr
					.getpayType());

			((TextView) findViewById(R.id.tvTotalFee))
					.setText(pr.getmoney());
			((TextView) findViewById(R.id.tvCouponAmount))
					.setText(pr.getcouponAmount());
			((TextView) findViewById(R.id.tvActualFee))
					.setText(pr.getactualFee());
		}

		// The back controls are wired whether or not a record came with the intent.
		tvBack = (TextView) findViewById(R.id.tvback);
		back_image = (ImageView) findViewById(R.id.back_image);

		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Either back control finishes with the push_left_in/push_right_out transition.
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		}
	}

}
