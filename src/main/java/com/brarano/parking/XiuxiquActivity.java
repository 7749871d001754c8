package com.brarano.parking;

import android.os.Bundle;

import com.brarano.parking.base.BaseActivity;

/**
 * Message screen of the home menu; it shows an empty state.
 */
public class XiuxiquActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiuxiqu);
        initTitle("咻消息");
    }
}
