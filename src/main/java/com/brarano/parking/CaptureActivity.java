package com.brarano.parking;

import android.os.Bundle;

import com.brarano.parking.base.BaseActivity;

/**
 * Code scanner screen of the coupon screens. No camera is used; leaving it makes the caller reload.
 */
public class CaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initTitle("扫一扫");
    }
}
