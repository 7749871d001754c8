package com.brarano.parking;

import android.os.Bundle;

import com.brarano.parking.base.BaseActivity;

/**
 * Banks supported for signing, listed by its layout.
 */
public class BankSupportListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_support_list);
        initTitle("支持银行");
    }
}
