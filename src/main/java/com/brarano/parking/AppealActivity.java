/*
 * Recovery screen that shows the plate number passed in the launching intent and lets the user
 * fill two image buttons, a driving card and a car photo. A tap records which button was chosen in
 * who and opens SelectPicPopupWindow. When the result comes back, onActivityResult reads who to
 * decide which button shows the returned bitmap. itemsOnClick holds camera and gallery launches
 * for a picture menu.
 */
package com.brarano.parking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.widget.SelectPicPopupWindow;

/**
 * 申述
 */
public class AppealActivity extends BaseActivity implements View.OnClickListener {
	private Button btnUpload;
	private ImageButton imgBtnDriveCard, imgBtnCarPhoto;
	private SelectPicPopupWindow menuWindow;
	private View mainView;
	private Intent intent;
	/**
	 * who holds one of two string literals and is compared by reference later; this works because
	 * identical literals share one interned instance.
	 */
	private String who = "null", platenum;
	private TextView tvPlatenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = LayoutInflater.from(this).inflate(R.layout.activity_appeal,
				null);
		setContentView(mainView);
		ini();
	}

	void ini() {
		intent = getIntent();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With no extras, platenum stays null and the label reads "车牌号：null".
			platenum = extras.getString("platenum");
		}
		btnUpload = (Button) findViewById(R.id.btnUpload);
		((TextView) findViewById(R.id.title)).setText("找回车辆");
		TextView tvBack = (TextView) findViewById(R.id.tvback);
		ImageView back_image = (ImageView) findViewById(R.id.back_image);
		tvBack.setVisibility(View.VISIBLE);
		back_image.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(this);
		back_image.setOnClickListener(this);
		imgBtnDriveCard = (ImageButton) findViewById(R.id.imgBtnDriveCard);
		imgBtnCarPhoto = (ImageButton) findViewById(R.id.imgBtnCarPhoto);
		btnUpload.setOnClickListener(this);
		imgBtnDriveCard.setOnClickListener(this);
		imgBtnCarPhoto.setOnClickListener(this);
		tvPlatenum = (TextView) findViewById(R.id.tvPlatenum);
		tvPlatenum.setText("车牌号："+platenum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnDriveCard:
			who = "imgBtnDriveCard";
			try {
				// Both image buttons use request code 1, so only who tells their results apart.
				startActivityForResult(new Intent(this, SelectPicPopupWindow.class),1);
			} catch (Exception e) {
				Log.i("err", e.getMessage());
			}
			break;
		case R.id.imgBtnCarPhoto:
			who = "imgBtnCarPhoto";
			try {
				startActivityForResult(new Intent(this, SelectPicPopupWindow.class),1);
			} catch (Exception e) {
				Log.i("err", e.getMessage());
			}
			break;
		case R.id.back_image:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.tvback:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a picture menu: the camera option uses request code 1 and the gallery option request
	 * code 2, and a missing gallery app is ignored.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnTakePhoto:
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnChooseInPhone:
				try {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 2);
				} catch (ActivityNotFoundException anf) {

				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode: only a result code of 1 is handled, while
		// RESULT_OK (-1) and RESULT_CANCELED (0) fall to default.
		switch (resultCode) {
		case 1:
			if (data != null) {
				// A content URI in data is decoded through MediaStore first; without one, the code
				// falls back to a "data" bitmap extra, the thumbnail form a camera capture
				// returns.
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					Bitmap image;
					try {
						image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
						if (image != null) {
							// If who is still "null" because no button was tapped, the decoded
							// bitmap is dropped.
							if(who=="imgBtnDriveCard"){
								imgBtnDriveCard.setImageBitmap(image);
							}else if(who=="imgBtnCarPhoto"){
								imgBtnCarPhoto.setImageBitmap(image);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap image = extras.getParcelable("data");
						if (image != null) {
							if(who=="imgBtnDriveCard"){
								imgBtnDriveCard.setImageBitmap(image);
							}else if(who=="imgBtnCarPhoto"){
								imgBtnCarPhoto.setImageBitmap(image);
							}
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
