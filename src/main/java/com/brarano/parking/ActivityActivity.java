/*
 * Shows the current promotion, with the title from Constant.activity_name and the picture from
 * Constant.activity_pic. Both are static values that must be set before this screen opens. The
 * image is loaded through the shared loader and options from BaseActivity.
 */
package com.brarano.parking;

import android.os.Bundle;
import android.widget.ImageView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.utils.Constant;

/**
 * The current promotion set in Constant by the car-list reply.
 */
public class ActivityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        initTitle(Constant.activity_name);

        ImageView ivActivity = (ImageView) findViewById(R.id.ivActivity);
        mImageLoader.displayImage(Constant.activity_pic, ivActivity, options);
    }
}
