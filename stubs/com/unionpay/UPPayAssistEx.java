// Stand-in for the UnionPay payment plug-in launcher: it opens the stand-in PayActivity, which never pays.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    private static final String TAG = "UPPayAssistEx";
    // SelectPayActivity and XiuManageSelectPayActivity accept any request code.
    private static final int PAY_REQUEST_CODE = 10;
    // Pay2Activity, the only startPayByJAR caller, handles request code 1 only.
    private static final int JAR_PAY_REQUEST_CODE = 1;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i(TAG, "startPay tn=" + tn + " mode=" + mode);
        activity.startActivityForResult(new Intent(activity, PayActivity.class), PAY_REQUEST_CODE);
        return 0;
    }

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        Log.i(TAG, "startPayByJAR tn=" + tn + " mode=" + mode);
        activity.startActivityForResult(new Intent(activity, payActivity), JAR_PAY_REQUEST_CODE);
        return 0;
    }
}
