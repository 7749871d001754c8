package com.brarano.parking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;

/**
 * Fee rule of a parking lot (extra "parkingId"); no rule endpoint is known, so it shows the lot's id.
 */
public class ParkingRuleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String parkingId = getIntent().getStringExtra("parkingId");
        setContentView(R.layout.activity_parking_rule);
        ((TextView) findViewById(R.id.title)).setText("收费规则");
        TextView tvBack = (TextView) findViewById(R.id.tvback);
        ImageView back_image = (ImageView) findViewById(R.id.back_image);
        tvBack.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(this);
        back_image.setOnClickListener(this);

        ((TextView) findViewById(R.id.tvParkingId)).setText(parkingId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
