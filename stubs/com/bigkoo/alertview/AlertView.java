// Stand-in for the bigkoo AlertView library: a plain dialog listing the items; a tap reports the item's index, cancel reports -1.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds and shows a plain Dialog on each show() call, with one full-width button per item and
 * cancel last. This differs from the library, which animates a view it attaches itself. Here the
 * only difference between the two styles is that ActionSheet pins the Dialog to the bottom of the
 * screen. Nothing in this stub tracks or dismisses the dialog except a button tap.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    public static final int CANCELPOSITION = -1;

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> items = new ArrayList<String>();
    private final int destructiveCount;
    private final Context context;
    private final Style style;
    private final OnItemClickListener onItemClickListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
            Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        destructiveCount = items.size();
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.DKGRAY);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 24, 0, 24);
            layout.addView(tvTitle);
        }
        if (msg != null) {
            TextView tvMsg = new TextView(context);
            tvMsg.setText(msg);
            tvMsg.setTextColor(Color.GRAY);
            tvMsg.setGravity(Gravity.CENTER);
            tvMsg.setPadding(0, 0, 0, 24);
            layout.addView(tvMsg);
        }
        for (int i = 0; i < items.size(); i++) {
            Button item = addButton(layout, dialog, items.get(i), i);
            if (i < destructiveCount) {
                item.setTextColor(Color.RED);
            }
        }
        if (cancel != null) {
            addButton(layout, dialog, cancel, CANCELPOSITION);
        }
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (style == Style.ActionSheet) {
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    private Button addButton(LinearLayout layout, final Dialog dialog, String text, final int position) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onItemClickListener.onItemClick(AlertView.this, position);
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
