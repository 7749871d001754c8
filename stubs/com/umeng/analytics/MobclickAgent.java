// Stand-in for the Umeng analytics SDK: events and profile changes are only logged, nothing leaves the app.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "profile sign-in " + userId);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "profile sign-off");
    }
}
