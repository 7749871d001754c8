/*
 * RadioGroup links only its direct RadioButton children. This group walks each added child's
 * subtree and gives every RadioButton found the same check listener. mCheckedId is the only record
 * of the choice: a newly checked button unchecks the previous one by id and reports itself to the
 * group listener. mProtectFromCheckedChange stops that unchecking from re-entering the listener.
 */
package com.brarano.parking.customcontrls.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout whose RadioButtons, direct children or nested in child layouts, are checked one
 * at a time.
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * -1 means no button is checked.
     */
    private int mCheckedId = -1;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignore the unchecking done below and any uncheck of a button other than the new one
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            // Unchecking the old button goes through setCheckedStateForView, which raises the
            // guard so this listener returns early.
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            // Every hooked button has an id, since hookRadioButtons generates one when missing, so
            // this id can be found again later.
            mCheckedId = buttonView.getId();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, mCheckedId);
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children inflated from XML are added after this constructor, so the listener sees them
        // all; a button added later inside an already added nested layout is not hooked.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A nested layout arrives with its own children already inflated
                hookRadioButtons(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void hookRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton rb = (RadioButton) view;
            // View.generateViewId needs API level 17.
            if (rb.getId() == View.NO_ID) {
                rb.setId(View.generateViewId());
            }
            // A button checked in XML becomes the choice; if several are pre-checked, each one
            // unchecks the one before, so the last one hooked wins.
            if (rb.isChecked()) {
                if (mCheckedId != -1) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mCheckedId = rb.getId();
            }
            // The listener is set after isChecked is read, so a pre-checked state does not report
            // to the group listener.
            rb.setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found too.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    /**
     * Id of the checked RadioButton, -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Called when a button becomes checked by the user or by code; a button found already checked
     * while hooking is not reported.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
