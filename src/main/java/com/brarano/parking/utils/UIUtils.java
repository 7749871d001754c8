package com.brarano.parking.utils;

import android.content.Context;

public class UIUtils {
    private static final long FAST_CLICK_MS = 500;

    private static Context context;
    // Starts one interval back, so the first tap is never a fast one.
    private static long lastClickTime = -FAST_CLICK_MS;

    /**
     * Set by BaseActivity with the application context.
     */
    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    public static int dip2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
