/*
 * Shows a fixed two-button prompt: the confirm button places a phone call to a hard-coded number
 * and the cancel button closes the dialog. The class is its own click listener and tells the two
 * buttons apart by view id.
 */
package com.brarano.parking.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brarano.parking.R;
import com.brarano.parking.base.BaseDialog;

public class CustomTwoBtnDialog extends BaseDialog implements View.OnClickListener {
    private TextView mCancelItem;
    private TextView mConfirmItem;

    public CustomTwoBtnDialog(Context context) {
        super(context);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null);
        setContentView(view);
        ((TextView) view.findViewById(R.id.title)).setText("提示");
        ((TextView) view.findViewById(R.id.dialog_message_text)).setText("拨打示例客服电话");
        this.mConfirmItem = (TextView) view.findViewById(R.id.confilm_item);
        this.mConfirmItem.setText("确定");
        this.mConfirmItem.setTextColor(Color.parseColor("#C34949"));
        this.mConfirmItem.setOnClickListener(this);
        this.mCancelItem = (TextView) view.findViewById(R.id.cancel_item);
        this.mCancelItem.setText("取消");
        this.mCancelItem.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_item:
                dismiss();
                return;
            case R.id.confilm_item:
                // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it
                // startActivity throws SecurityException before dismiss runs.
                this.mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:01234567890")));
                dismiss();
                return;
            default:
                return;
        }
    }
}
