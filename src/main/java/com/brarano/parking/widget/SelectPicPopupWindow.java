/*
 * Lets the user take a photo or pick one from the gallery, writes it to a file named by the
 * starting intent and reports the path back. onCreate fixes the target file. onClick starts the
 * camera, after a runtime CAMERA request where needed, or the gallery. onActivityResult copies
 * whatever comes back into that file and finishes with RESULT_OK. A failed write shows a toast and
 * leaves the screen open.
 */
package com.brarano.parking.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.brarano.parking.R;
import com.brarano.parking.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture picker started for a result with the file name in "whatdo". The photo taken or picked
 * is saved under that name in the external storage root, and its path goes back in "path".
 */
public class SelectPicPopupWindow extends BaseActivity implements View.OnClickListener {
    /**
     * The permission request and the camera activity share the TAKE_PHOTO code, so both
     * onRequestPermissionsResult and onActivityResult recognise it.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int CHOOSE_PHOTO = 2;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_select_pic);
        // The name from "whatdo" is resolved against the external storage root once, so the camera
        // path and the gallery path write to the same file.
        file = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("whatdo"));
        findViewById(R.id.btnTakePhoto).setOnClickListener(this);
        findViewById(R.id.btnChooseInPhone).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhoto:
                // The manifest declares CAMERA, so the camera intent needs it granted from M on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
                } else {
                    takePhoto();
                }
                break;
            case R.id.btnChooseInPhone:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, CHOOSE_PHOTO);
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    // Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra, so no file Uri
    // leaves the app
    private void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted camera request goes on; a denial does nothing and leaves the user on the
        // picker.
        if (requestCode == TAKE_PHOTO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the picker open
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // Opening the stream truncates any earlier picture saved under the same name.
            OutputStream out = new FileOutputStream(file);
            if (requestCode == TAKE_PHOTO) {
                // The camera's thumbnail arrives as a Bitmap extra and is re-encoded as JPEG at
                // quality 90.
                Bitmap photo = data.getParcelableExtra("data");
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // A gallery pick arrives as a content Uri, and its bytes are copied unchanged in 8
                // KB chunks until read returns -1.
                InputStream in = getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            }
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller reads the saved file's absolute path from the "path" extra.
        setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        finish();
    }
}
