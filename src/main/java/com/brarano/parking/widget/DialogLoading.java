package com.brarano.parking.widget;

import android.content.Context;

import com.brarano.parking.R;
import com.brarano.parking.base.BaseDialog;

/**
 * Small loading dialog: a spinning ProgressBar with "加载中..." below it.
 */
public class DialogLoading extends BaseDialog {

    public DialogLoading(Context context) {
        super(context);
        setWidth(150);
        setContentView(R.layout.dialog_loading);
    }
}
