package com.brarano.parking.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap read from assets, with row-by-row pixel access.
 */
public class Image {
    private Bitmap bitmap;

    public Image(Activity activity, String asset, float sx, float sy) throws IOException {
        InputStream in = activity.getAssets().open(asset);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (sx != 1f || sy != 1f) {
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Fills dst with the ARGB pixels from (x, y) on, one row of width pixels after another.
     */
    public void getPixels(int[] dst, int x, int y) {
        bitmap.getPixels(dst, 0, bitmap.getWidth(), x, y, bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap CreateImage(int[] px, int w, int h) {
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
