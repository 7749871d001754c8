/*
 * Shows an about screen with the app version from AppManager, a phone row and two back controls,
 * and sends every click to one onClick switch.
 */
package com.brarano.parking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.AppManager;
import com.brarano.parking.base.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBack, tvVersionInfo;
	private ImageView back_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		tvBack = (TextView) findViewById(R.id.tvback);
		tvVersionInfo = (TextView) findViewById(R.id.tvVersionInfo);
		back_image = (ImageView) findViewById(R.id.back_image);
		// Both back controls start hidden in the shared layout, so they are shown here before
		// listeners are attached.
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		tvVersionInfo.setText(AppManager.getVersion(mContext));
		findViewById(R.id.llPhone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llPhone:
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:055501234567"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.back_image:
			// Both back controls close the screen with the same left-in/right-out slide.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
			break;
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
}
