/*
 * Shows short-lived messages through Android toasts. showShortToast keeps one shared toast in a
 * static field and reuses it while it is on screen. A delayed runnable on a shared Handler cancels
 * and clears that toast one second after the latest call. The show overloads each build a fresh
 * long toast. showerror turns a numeric result code into a long toast of a fixed message, either
 * directly or by throwing and catching an AMapException whose message becomes the toast text.
 */
package com.brarano.parking.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {
    /**
     * Posted one second after each showShortToast call; cancelling and nulling mToast makes the
     * next call build a new toast instead of reusing this one.
     */
    private static Runnable cancelToastRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread needs a Looper, normally the main thread, and the cancel runnable runs there.
     */
    private static Handler mHandler;
    /**
     * Non-null only between a showShortToast call and the cancel that follows it.
     */
    private static Toast mToast;

    static {
        mHandler = new Handler();
        cancelToastRunnable = new Runnable() {
            public void run() {
                if (ToastUtil.mToast != null) {
                    ToastUtil.mToast.cancel();
                    ToastUtil.mToast = null;
                }
            }
        };
    }

    /**
     * The message is shown as a black TextView with 10-pixel padding rather than the default toast
     * layout. Each call reposts the cancel, so the toast lives one second after the last call:
     * calls at 0 ms and 600 ms leave it on screen until 1600 ms.
     */
    public static void showShortToast(Context context, String message) {
        TextView v = new TextView(context);
        v.setText(message);
        v.setBackgroundColor(Color.BLACK);
        v.setPadding(10, 10, 10, 10);
        if (mToast != null) {
            // When a toast is already held, its pending cancel is dropped and it takes the new
            // text, so the show() below shows the new message on the held toast.
            mHandler.removeCallbacks(cancelToastRunnable);
            mToast.setView(v);
        } else {
            // A new toast is short, placed at the bottom edge and lifted 150 pixels; these
            // settings stay on it for as long as it is reused.
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.BOTTOM, 0, 150);
            mToast.setView(v);
        }
        mHandler.postDelayed(cancelToastRunnable, 1000);
        mToast.show();
    }

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * The int goes to Toast.makeText as a string resource id, so it is looked up as text and not
     * shown as a number.
     */
    public static void show(Context context, int info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Codes 11, 12 and 14 toast their message directly; every other listed code throws an
     * AMapException that the catch below turns into a toast of its message, so each listed code
     * gives exactly one long toast. A code that is not listed, such as 0 or 38, reaches default
     * and shows nothing.
     */
    public static void showerror(Context context, int rCode) {
        try {
            switch (rCode) {
                case 11:
                    Toast.makeText(context,
                            "\u4e24\u6b21\u5355\u6b21\u4e0a\u4f20\u7684\u95f4\u9694\u4f4e\u4e8e 5 \u79d2", Toast.LENGTH_LONG).show();
                    return;
                case 12:
                    Toast.makeText(context, "Uploadinfo \u5bf9\u8c61\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
                    return;
                case 13:
                    throw new AMapException("USERID\u975e\u6cd5");
                case 14:
                    Toast.makeText(context,
                            "Point \u4e3a\u7a7a\uff0c\u6216\u4e0e\u524d\u6b21\u4e0a\u4f20\u7684\u76f8\u540c", Toast.LENGTH_LONG).show();
                    return;
                case 15:
                    throw new AMapException("\u5df2\u5f00\u542f\u81ea\u52a8\u4e0a\u4f20");
                case 16:
                    throw new AMapException("\u672a\u5f00\u901a\u9644\u8fd1\u529f\u80fd");
                case 21:
                    throw new AMapException("IO \u64cd\u4f5c\u5f02\u5e38 - IOException");
                case 22:
                    throw new AMapException("socket \u8fde\u63a5\u5f02\u5e38 - SocketException");
                case 23:
                    throw new AMapException("socket \u8fde\u63a5\u8d85\u65f6 - SocketTimeoutException");
                case 24:
                    throw new AMapException("\u65e0\u6548\u7684\u53c2\u6570 - IllegalArgumentException");
                case 25:
                    throw new AMapException("\u7a7a\u6307\u9488\u5f02\u5e38 - NullPointException");
                case 26:
                    throw new AMapException("url\u5f02\u5e38 - MalformedURLException");
                case 27:
                    throw new AMapException("\u672a\u77e5\u4e3b\u673a - UnKnowHostException");
                case 28:
                    throw new AMapException("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25 - UnknownServiceException");
                case 29:
                    throw new AMapException("\u534f\u8bae\u89e3\u6790\u9519\u8bef - ProtocolException");
                case 30:
                    throw new AMapException("http\u8fde\u63a5\u5931\u8d25 - ConnectionException");
                case 31:
                    throw new AMapException("\u672a\u77e5\u7684\u9519\u8bef");
                case 32:
                    throw new AMapException("key\u9274\u6743\u5931\u8d25");
                case 33:
                    throw new AMapException("\u670d\u52a1\u8fd4\u56de\u4fe1\u606f\u5931\u8d25");
                case 34:
                    throw new AMapException("\u670d\u52a1\u4e0d\u5b58\u5728\u6216\u670d\u52a1\u6b63\u5728\u7ef4\u62a4\u4e2d");
                case 35:
                    throw new AMapException("\u8bf7\u6c42\u6b21\u6570\u8d85\u8fc7\u914d\u989d");
                case 36:
                    throw new AMapException("\u8bf7\u6c42\u9519\u8bef");
                case 37:
                    throw new AMapException("\u77ed\u4e32\u5206\u4eab\u5f02\u5e38\u5931\u8d25");
                case 39:
                    throw new AMapException("\u8bf7\u6c42key\u4e0e\u7ed1\u5b9a\u5e73\u53f0\u4e0d\u7b26");
                case 43:
                    throw new AMapException("\u8def\u7ebf\u8ba1\u7b97\u5931\u8d25");
                case 44:
                    throw new AMapException("\u6b65\u884c\u8def\u5f84\u89c4\u5212\u8d85\u51fa\u8303\u56f4");
                case 45:
                    throw new AMapException("\u89c4\u5212\u70b9\uff08\u5305\u62ec\u8d77\u70b9\u3001\u7ec8\u70b9\u3001\u9014\u7ecf\u70b9\uff09\u4e0d\u5728\u4e2d\u56fd\u9646\u5730\u8303\u56f4\u5185");
                case 46:
                    throw new AMapException("\u672a\u5305\u542b\u56e2\u8d2d\u6df1\u5ea6\u4fe1\u606f");
                case 60:
                    throw new AMapException("\u7528\u6237MD5\u5b89\u5168\u7801\u672a\u901a\u8fc7");
                case 1001:
                    throw new AMapException("\u7b7e\u540d\u9519\u8bef");
                case 1901:
                    throw new AMapException("\u77ed\u4e32\u5206\u4eab\u8ba4\u8bc1\u5931\u8d25");
                case 2000:
                    throw new AMapException("\u68c0\u7d22\u7684tableid\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u914d\u7f6e");
                case 2001:
                    throw new AMapException("\u68c0\u7d22\u7684id\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u8f93\u5165\u662f\u5426\u6b63\u786e");
                default:
                    return;
            }
        } catch (Exception e) {
            // Displays the message carried by whichever AMapException the switch threw.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
