package com.brarano.parking;

import android.os.Bundle;

import com.brarano.parking.base.BaseActivity;

/**
 * Bank-card (UnionPay) deduction agreement linked from the signing screen; its layout
 * holds the text.
 */
public class UnionPayAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union_pay_agreement);
        initTitle("代扣服务协议");
    }
}
