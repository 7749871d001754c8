/*
 * Configures a Dialog's window size, position and background just before it appears. Width and
 * height are kept in pixels. The constructors set width from a 280 dp default, and subclasses may
 * replace either dimension with a dp value or a fraction of the screen. Only show and show(int)
 * copy these sizes into the window's layout params, so sizing calls must come before showing.
 * Height starts at 0, which leaves the window's own height unchanged.
 */
package com.brarano.parking.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brarano.parking.R;

public class BaseDialog extends Dialog {
    protected Context mContext;
    private int width;
    private int height;
    /**
     * Value in dp, converted in init; at density 2.0 it becomes 560 pixels.
     */
    private final int DEFAULT_WIDTH = 280;

    public BaseDialog(Context context) {
        super(context, R.style.baseDialog);
        init(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        width = (int)(DEFAULT_WIDTH * getDensity(context));
    }

    /**
     * Takes dp; for example, 200 at density 1.5 stores 300 pixels.
     */
    protected void setHeight(int height) {
        this.height = (int)(height * getDensity(this.mContext));
    }

    /**
     * Takes a fraction of the screen height; for example, 0.5 on a 1920-pixel-tall screen stores
     * 960. Passing null throws when the Double is unboxed.
     */
    protected void setHeight(Double percent) {
        height = (int) (getDisplayMetrics(this.mContext).heightPixels * percent);
    }

    protected void setWidth(int width) {
        this.width = (int)(width * getDensity(this.mContext));
    }

    /**
     * Fraction of screen width; 0.8 on a 1080-pixel-wide screen stores 864.
     */
    protected void setWidth(Double percent) {
        width = (int) (getDisplayMetrics(this.mContext).widthPixels * percent);
    }

    private void setStyle() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); // window 位置
        window.setBackgroundDrawableResource(android.R.color.transparent); // window 背景
        WindowManager.LayoutParams params = window.getAttributes();
        // Only positive sizes are written, so an unset or zero value keeps what the window params
        // already hold.
        if (width > 0) {
            params.width = width; // width
        }
        if (height > 0) {
            params.height = height;
        }

        window.setAttributes(params);
    }

    private void setStyle(int animation) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);// window 位置
        window.setWindowAnimations(animation);// window 动画
        window.setBackgroundDrawableResource(android.R.color.transparent); // window 背景
        WindowManager.LayoutParams params = window.getAttributes();
        if (width > 0) {
            params.width = width; // width
        }
        if (height > 0) {
            params.height = height;
        }

        window.setAttributes(params);
    }

    private float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Exceptions from showing are caught and ignored, so a failed show returns silently; show(int)
     * has no such guard.
     */
    public void show() {
        setStyle();
        try {
            super.show();
        }
        catch (Exception e) {

        }
    }

    /**
     * Same sizing as show(), plus the given window animation style resource.
     */
    public void show(int animation) {
        setStyle(animation);
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }
}
