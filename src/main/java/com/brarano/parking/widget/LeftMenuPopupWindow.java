/*
 * Shows a full-screen side menu whose close row and five image buttons all report clicks to one
 * listener supplied by the caller. The constructor only looks up the views and attaches that
 * listener, so the listener must tell the items apart by view id and decide when to dismiss. comm
 * then installs the view and applies the window settings.
 */
package com.brarano.parking.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brarano.parking.R;

public class LeftMenuPopupWindow extends PopupWindow {
    private ImageButton ibAboutUs;
    private ImageButton ibAppIntroduce;
    private LinearLayout ibClose;
    private ImageButton ibExit;
    private ImageButton ibFeedback;
    private ImageButton ibShare;
    private View mMenuView;

    public LeftMenuPopupWindow() {
    }

    public LeftMenuPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_left_menu, null);
        this.ibClose = (LinearLayout) this.mMenuView.findViewById(R.id.ibClose);
        this.ibAboutUs = (ImageButton) this.mMenuView.findViewById(R.id.ibAboutUs);
        this.ibAppIntroduce = (ImageButton) this.mMenuView.findViewById(R.id.ibAppIntroduce);
        this.ibFeedback = (ImageButton) this.mMenuView.findViewById(R.id.ibFeedback);
        this.ibShare = (ImageButton) this.mMenuView.findViewById(R.id.ibShare);
        this.ibExit = (ImageButton) this.mMenuView.findViewById(R.id.ibExit);
        // Nothing in this class dismisses the popup, not even the close row, so closing depends
        // entirely on itemsOnClick.
        this.ibClose.setOnClickListener(itemsOnClick);
        this.ibAboutUs.setOnClickListener(itemsOnClick);
        this.ibAppIntroduce.setOnClickListener(itemsOnClick);
        this.ibFeedback.setOnClickListener(itemsOnClick);
        this.ibShare.setOnClickListener(itemsOnClick);
        this.ibExit.setOnClickListener(itemsOnClick);
        comm();
    }

    /**
     * Unlike the other popups it is not focusable, so key events such as Back go to the window
     * beneath instead of to this popup; it uses the LeftMenu animation style.
     */
    void comm() {
        setContentView(this.mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setAnimationStyle(R.style.LeftMenu);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
