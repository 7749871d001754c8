/*
 * Shows an error message in a full-screen popup with a single return button that closes it. The
 * constructor fills in the text and wires the button, then comm installs the inflated view and
 * applies the window settings.
 */
package com.brarano.parking.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarano.parking.R;

public class ErrorPopupWindow extends PopupWindow {
    private Button btnReturn;
    private Activity context;
    private View mMenuView;

    /**
     * Leaves mMenuView null and does not call comm, so an instance made this way has no content.
     */
    public ErrorPopupWindow() {
    }

    public ErrorPopupWindow(Activity context, String strInfo) {
        super(context);
        this.context = context;
        this.mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_error, null);
        ((TextView) this.mMenuView.findViewById(R.id.tvinfo)).setText(strInfo);
        this.btnReturn = (Button) this.mMenuView.findViewById(R.id.btnReturn);
        this.btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ErrorPopupWindow.this.dismiss();
            }
        });
        comm();
    }

    /**
     * Needs mMenuView to be inflated already; the popup fills the screen over translucent black
     * and is focusable.
     */
    void comm() {
        setContentView(this.mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
