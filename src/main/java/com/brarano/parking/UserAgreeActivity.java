package com.brarano.parking;

import android.os.Bundle;

import com.brarano.parking.base.BaseActivity;

/**
 * User agreement linked from the login screen; its layout holds the text.
 */
public class UserAgreeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agree);
        initTitle("用户协议");
    }
}
