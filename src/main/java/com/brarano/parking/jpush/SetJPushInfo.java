/*
 * Two static checks for setting the JPush alias: whether a string holds only allowed characters,
 * and whether the device has a connected network.
 */
package com.brarano.parking.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Helpers for the JPush alias.
 */
public class SetJPushInfo {
    // Letters (Chinese included), digits, _ and @!#$&*+=.|
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\p{L}0-9_@!#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        // Null fails, and the + needs at least one character.
        return s != null && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
