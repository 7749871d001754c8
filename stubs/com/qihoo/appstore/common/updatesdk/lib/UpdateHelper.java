// Stand-in for the Qihoo 360 app-store update SDK: it never finds an update.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.util.Log;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    private static final UpdateHelper INSTANCE = new UpdateHelper();

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int color) {
    }

    public void setDebugMode(boolean debug) {
    }

    /**
     * Only logs; isSilent and intervalMillis are ignored and no check runs, unlike the real SDK's
     * autoUpdate.
     */
    public void autoUpdate(String packageName, boolean isSilent, long intervalMillis) {
        Log.i(TAG, "no update found for " + packageName);
    }
}
