/*
 * Shows every field of one violation record, received as the Serializable "info" extra from the
 * list screen, and closes with a reverse slide when either back control is tapped.
 */
package com.brarano.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.common.QueryViolationInfoRecord;

public class QueryViolationRecordInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvBack;
	private ImageView back_image;
	private TextView tvPlatenum;
	private String platenum;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_query_violation_info);
        tvPlatenum =(TextView)findViewById(R.id.tvPlatenum);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("违章详情");
        Intent intent = getIntent();
        // A missing extra gives null, and the detail fields then keep whatever text the layout
        // sets.
        QueryViolationInfoRecord violation = (QueryViolationInfoRecord) intent.getSerializableExtra("info");
        if (violation != null) {
			this.tvPlatenum.setText(violation.get_platenum());
			((TextView) findViewById(R.id.tvCarType)).setText(violation.get_cartype());
			((TextView) findViewById(R.id.tvTime)).setText(violation.get_time());
			((TextView) findViewById(R.id.tvScore)).setText(violation.get_score());
			((TextView) findViewById(R.id.tvMoney)).setText(violation.get_money());
			((TextView) findViewById(R.id.tvFindOffice)).setText(violation.get_findoffice());
			((TextView) findViewById(R.id.tvPlace)).setText(violation.get_place());
			((TextView) findViewById(R.id.tvBehavior)).setText(violation.get_behavior());
		}
        // The back controls are wired whether or not a record arrived, so the screen can always be
        // left.
        tvBack = (TextView) findViewById(R.id.tvback);
		 back_image = (ImageView) findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Uses the exit animation pair that mirrors the one the list screen used to open this
		// screen.
		switch(v.getId()){
			case R.id.back_image:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.tvback:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
		}
	}
}
