package com.brarano.parking;

import android.os.Bundle;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;

/**
 * Fee rule of a parking lot (extra "parkingId"); it shows the lot's id.
 */
public class ParkingRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String parkingId = getIntent().getStringExtra("parkingId");
        setContentView(R.layout.activity_parking_rule);
        initTitle("收费规则");

        ((TextView) findViewById(R.id.tvParkingId)).setText(parkingId);
    }
}
