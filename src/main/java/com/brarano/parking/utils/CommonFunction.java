package com.brarano.parking.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonFunction {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Masks a card number for display, e.g. "6222021234567890" gives "6222 **** **** 7890".
     * Null or a number of 8 characters or fewer gives "".
     */
    public static String getBankCardWithInv(String cardNum) {
        if (cardNum == null || cardNum.length() <= 8) {
            return "";
        }
        return cardNum.substring(0, 4) + " **** **** " + cardNum.substring(cardNum.length() - 4);
    }

    /**
     * "HH:mm" for a duration in milliseconds, e.g. 9300000 gives "02:35". Hours are not wrapped
     * at 24.
     */
    public static String calculateTime(int millis) {
        int minutes = millis / 60000;
        int hours = minutes / 60;
        minutes = minutes % 60;
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
