package com.brarano.parking.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.brarano.parking.R;

public class ImageDemoPopupWindow extends PopupWindow {
    private View mMenuView;

    public ImageDemoPopupWindow() {
    }

    public ImageDemoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.mMenuView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.alert_dialog_image, null);
        setContentView(this.mMenuView);
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(-1342177280));
        // Any touch on the content dismisses the popup. Returning true consumes the touch, so
        // nothing underneath receives it.
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageDemoPopupWindow.this.dismiss();
                return true;
            }
        });
    }
}
