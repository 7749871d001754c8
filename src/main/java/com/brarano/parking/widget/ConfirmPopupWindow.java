/*
 * Builds full-screen popups that ask the user to confirm, either with a message and a
 * confirm/cancel pair or with a single acknowledge button. Each constructor inflates its layout
 * into mMenuView and wires the buttons. It then calls comm, which installs that view and applies
 * the shared window settings. Show wraps the boolean constructor and displays the result centred,
 * while the url constructor sends its confirm button to UpdateActivity instead of a caller
 * listener.
 */
package com.brarano.parking.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarano.parking.R;
import com.brarano.parking.UpdateActivity;
import com.brarano.parking.utils.SetImageDark;

import java.io.File;

public class ConfirmPopupWindow extends PopupWindow {
    private Button btnCancel;
    private Button btnConfirm;
    private Activity context;
    File file;
    int fileLength;
    int i;
    private ListView listView;
    private View mMenuView;
    int nowfiled;
    private ProgressBar progressBar;

    /**
     * The four listener classes below behave the same way: each one only dismisses the popup it
     * belongs to.
     */
    class ConfirmDismissListener implements View.OnClickListener {
        ConfirmDismissListener() {
        }

        public void onClick(View v) {
            ConfirmPopupWindow.this.dismiss();
        }
    }

    class CancelDismissListener implements View.OnClickListener {
        CancelDismissListener() {
        }

        public void onClick(View v) {
            ConfirmPopupWindow.this.dismiss();
        }
    }

    class CancelWithCallbackDismissListener implements View.OnClickListener {
        CancelWithCallbackDismissListener() {
        }

        public void onClick(View v) {
            ConfirmPopupWindow.this.dismiss();
        }
    }

    class InfoConfirmDismissListener implements View.OnClickListener {
        InfoConfirmDismissListener() {
        }

        public void onClick(View v) {
            ConfirmPopupWindow.this.dismiss();
        }
    }

    public ConfirmPopupWindow() {
        this.i = 0;
    }

    /**
     * Gravity 17 is Gravity.CENTER, so the popup is centred in the window holding view with no
     * offset; the caller gets the instance back so it can dismiss it later.
     */
    public static ConfirmPopupWindow Show(View view, Activity context, View.OnClickListener itemsOnClick, String showMsg, boolean isShowCancel) {
        ConfirmPopupWindow confirmPw = new ConfirmPopupWindow(context, itemsOnClick, showMsg, isShowCancel);
        confirmPw.showAtLocation(view, 17, 0, 0);
        return confirmPw;
    }

    /**
     * Cancel runs the caller's listener directly, so it only closes the popup if that listener
     * dismisses it. The url's value matters only in the confirm check below, and it must not be
     * null because equals is called on it.
     */
    public ConfirmPopupWindow(Activity context, View.OnClickListener itemsOnClick, String strInfo, final String url) {
        super(context);
        this.i = 0;
        this.context = context;
        this.mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_confirm, null);
        this.btnCancel = (Button) this.mMenuView.findViewById(R.id.btnCancel);
        this.btnConfirm = (Button) this.mMenuView.findViewById(R.id.btnConfirm);
        ((TextView) this.mMenuView.findViewById(R.id.tvinfo)).setText(strInfo);
        SetImageDark.setImageStateDark(this.btnCancel);
        SetImageDark.setImageStateDark(this.btnConfirm);
        this.btnCancel.setOnClickListener(itemsOnClick);
        this.progressBar = (ProgressBar) this.mMenuView.findViewById(R.id.progressBar);
        this.progressBar.setProgress(0);
        this.btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // With the literal text "null" the confirm button does nothing and the popup stays
                // open; any other value shows the progress bar, starts UpdateActivity and
                // dismisses.
                if (!url.equals("null")) {
                    ConfirmPopupWindow.this.progressBar.setVisibility(View.VISIBLE);
                    Intent go = new Intent();
                    go.setClass(ConfirmPopupWindow.this.context, UpdateActivity.class);
                    ConfirmPopupWindow.this.context.startActivity(go);
                    ConfirmPopupWindow.this.dismiss();
                }
            }
        });
        comm();
    }

    public ConfirmPopupWindow(Activity context, View.OnClickListener itemsOnClick, String strInfo, boolean ishowcancel) {
        super(context);
        this.i = 0;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // true gives the two-button layout; false gives the info layout, whose only button has its
        // own id, and btnCancel stays null in that case.
        if (ishowcancel) {
            this.mMenuView = inflater.inflate(R.layout.alert_dialog_confirm, null);
            this.btnCancel = (Button) this.mMenuView.findViewById(R.id.btnCancel);
            this.btnConfirm = (Button) this.mMenuView.findViewById(R.id.btnConfirm);
            ((TextView) this.mMenuView.findViewById(R.id.tvinfo)).setText(strInfo);
            SetImageDark.setImageStateDark(this.btnCancel);
            SetImageDark.setImageStateDark(this.btnConfirm);
            // Without a caller listener both buttons just close the popup. With one, cancel still
            // closes it but confirm only runs the listener, which must dismiss the popup itself if
            // it should close.
            if (itemsOnClick == null) {
                this.btnConfirm.setOnClickListener(new ConfirmDismissListener());
                this.btnCancel.setOnClickListener(new CancelDismissListener());
            } else {
                this.btnCancel.setOnClickListener(new CancelWithCallbackDismissListener());
                this.btnConfirm.setOnClickListener(itemsOnClick);
            }
        } else {
            this.mMenuView = inflater.inflate(R.layout.alert_dialog_showinfo, null);
            this.btnConfirm = (Button) this.mMenuView.findViewById(R.id.btnConfirmforinfo);
            ((TextView) this.mMenuView.findViewById(R.id.tvinfo)).setText(strInfo);
            SetImageDark.setImageStateDark(this.btnConfirm);
            if (itemsOnClick == null) {
                this.btnConfirm.setOnClickListener(new InfoConfirmDismissListener());
            } else {
                this.btnConfirm.setOnClickListener(itemsOnClick);
            }
        }
        comm();
    }

    /**
     * Must run after mMenuView is set. The popup covers the whole screen over a translucent black
     * background whose alpha 0xb0 is 176 of 255, about 69% opaque, and it is focusable so it takes
     * key input.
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
