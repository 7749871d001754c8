// Stand-in for the Umeng update service: it never finds an update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.i(TAG, "update only on wifi: " + onlyWifi);
    }

    public static void update(Context context) {
        Log.i(TAG, "no update found");
    }
}
