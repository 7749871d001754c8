/*
 * Shows the server's new version number and notes from Constant. The download button hands
 * Constant.updateApkUrl to whichever app handles ACTION_VIEW.
 */
package com.brarano.parking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.utils.Constant;

/**
 * Shows the new version found at start-up and opens its apk url for download.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        initTitle("版本更新");

        ((TextView) findViewById(R.id.tvVersion)).setText(Constant.updateSerVersion);
        ((TextView) findViewById(R.id.tvInfo)).setText(Constant.updateInfo);
        findViewById(R.id.btnDownload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownload:
                // The uri is parsed from whatever Constant.updateApkUrl holds at tap time; if no
                // app can handle it, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.updateApkUrl)));
                break;
        }
    }
}
