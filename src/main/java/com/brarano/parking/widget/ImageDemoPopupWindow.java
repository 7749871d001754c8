/*
 * Shows the image layout as a full-screen, focusable popup over translucent black and closes it
 * when the view is touched. All setup happens in the constructor.
 */
package com.brarano.parking.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brarano.parking.R;

public class ImageDemoPopupWindow extends PopupWindow {
    private View mMenuView;

    /**
     * Inflates no view and sets no content.
     */
    public ImageDemoPopupWindow() {
    }

    public ImageDemoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_image, null);
        setContentView(this.mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // The first touch event that reaches the inflated view, normally the press, dismisses the
        // popup, and returning true consumes that event so it goes no further.
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageDemoPopupWindow.this.dismiss();
                return true;
            }
        });
    }
}
