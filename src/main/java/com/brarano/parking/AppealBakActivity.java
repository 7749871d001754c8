/*
 * Recovery screen with upload. Each image button opens SelectPicPopupWindow with a "whatdo" file
 * name, and the "path" extra in the result is decoded and shown on the button recorded in who.
 * isSucc starts as "false1,false2", and each chosen image swaps its token for "true", so upload
 * runs only after both images are picked. Upload posts two fixed-name files from external storage,
 * with the URL-encoded plate, through MyHttp, and the handler shows a dialog for message 88.
 * onStart and onStop also begin and end a Google App Indexing view action.
 */
package com.brarano.parking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brarano.parking.base.BaseActivity;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.widget.SelectPicPopupWindow;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

/**
 * 申述
 */
public class AppealBakActivity extends BaseActivity implements View.OnClickListener {
	private Button btnUpload;
	private ImageButton imgBtnDriveCard, imgBtnCarPhoto;
	private SelectPicPopupWindow menuWindow;
	private View mainView;
	private Intent intent;
	/**
	 * isSucc example: after only the car photo is picked it reads "false1,true", which still
	 * contains "false", so upload is refused.
	 */
	private String who = "null",// 临时变量
			platenum, isSucc = "false1,false2";
	/**
	 * These keep the picked paths, while the upload builds its files from the fixed names instead.
	 */
	private String srcPath = "", srcPath2 = "";
	private TextView tvPlatenum;
	private ProgressBar pbDriveCard, pbCarPhoto, progressBar;
	private GoogleApiClient client;
	private MyHttp myHttp = new MyHttp(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = LayoutInflater.from(this).inflate(R.layout.activity_appeal,
				null);
		setContentView(mainView);
		ini();
		// penaltyLog only logs disk and network access on this thread and does not crash; it is
		// set after ini, so it covers later work.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		MobclickAgent.onEvent(mContext, "enterSeekCar");
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Message 88 is the code passed to updatePhotobyPost; every message, 88 or not, is also passed
	 * to super.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 88:
				new SweetAlertDialog(AppealBakActivity.this).setTitleText("提  醒").setContentText("!111111111111111！").setConfirmText("确  定").show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	void ini() {
		intent = getIntent();
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			platenum = extras.getString("platenum");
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
		tvPlatenum.setText(platenum);
		pbDriveCard = (ProgressBar) findViewById(R.id.pbDriveCard);
		pbCarPhoto = (ProgressBar) findViewById(R.id.pbCarPhoto);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnDriveCard:
			who = "imgBtnDriveCard";
			try {
				// The "whatdo" name matches the file the upload later reads from external storage,
				// and the car photo uses yixiuCarPhoto.jpg the same way.
				startActivityForResult(new Intent(this, SelectPicPopupWindow.class).putExtra("whatdo", "yixiuDriveCard.jpg"), 1);
			} catch (Exception e) {
				Log.i("err", e.getMessage());
			}
			break;
		case R.id.imgBtnCarPhoto:
			who = "imgBtnCarPhoto";
			try {
				startActivityForResult(new Intent(this, SelectPicPopupWindow.class).putExtra("whatdo", "yixiuCarPhoto.jpg"), 1);
			} catch (Exception e) {
				Log.i("err", e.getMessage());
			}
			break;
		case R.id.btnUpload: // 上传
			if (isSucc.contains("false")) {
				Toast.makeText(this, "请先选择图片，再上传!", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				// The button is disabled before the request so that repeated taps cannot start a
				// second upload; the catch below re-enables it.
				btnUpload.setText("上传中");
				btnUpload.setEnabled(false);

				RequestParams params = new RequestParams();
				// A FileNotFoundException from put is swallowed, so the request still goes out
				// with whichever parts were added.
				try {
					params.put("drivecard_picture", new File(Environment.getExternalStorageDirectory(), "yixiuDriveCard.jpg"));
					params.put("profile_picture", new File(Environment.getExternalStorageDirectory(), "yixiuCarPhoto.jpg"));
				} catch (FileNotFoundException e) {
				}
				// String.valueOf turns a null plate into "null" instead of throwing, and UTF-8
				// encoding percent-encodes Chinese plate characters for the query string; 88 links
				// this request to the handler's dialog case.
				myHttp.updatePhotobyPost(handler, 88, Constant.Url + "upload.php?act=androidupload&platenum=" + URLEncoder.encode(String.valueOf(platenum), "UTF-8"), params, 10000, true);

			} catch (Exception e) {
				Toast.makeText(this, "上传失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
				btnUpload.setText("重新上传");
				btnUpload.setEnabled(true);
			}
			break;
		case R.id.back_image: // 返回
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
	 * Same picture menu as in AppealActivity: camera with request code 1 and gallery with request
	 * code 2.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnTakePhoto:
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
		// Only RESULT_OK is handled, so a cancelled picker leaves the button image, isSucc and the
		// paths unchanged.
		switch (resultCode) {
		// The result carries the chosen file path in the "path" extra.
		case RESULT_OK:
			String path_photo = data.getStringExtra("path");
			Bitmap photo = BitmapFactory.decodeFile(path_photo);
			if (who == "imgBtnDriveCard") {
				imgBtnDriveCard.setImageBitmap(photo);
				// replace has no effect on a repeat pick: choosing the card again finds no
				// "false1", so isSucc stays the same while srcPath is overwritten.
				isSucc = isSucc.replace("false1", "true");
				srcPath = path_photo;
			} else if (who == "imgBtnCarPhoto") {
				imgBtnCarPhoto.setImageBitmap(photo);
				isSucc = isSucc.replace("false2", "true");
				srcPath2 = path_photo;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a completed VIEW action on a Thing named "AppealBak Page"; onStart and onStop each
	 * build a new one.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("AppealBak Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The client is connected before the indexing action starts, and onStop ends the action
		// before disconnecting, so the pair mirrors this order.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}
}
