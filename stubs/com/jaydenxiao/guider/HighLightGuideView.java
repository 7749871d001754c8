// Stand-in for the jaydenxiao guider library: shows the guide image over the activity until it is tapped.
package com.jaydenxiao.guider;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Puts the guide image over the whole content view until it is tapped. The stored target and
 * highlight style are never read, so nothing is highlighted, unlike the library.
 */
public class HighLightGuideView {

    private final Activity activity;
    private View target;
    private int guideResId;
    private int highLightStyle;

    private HighLightGuideView(Activity activity) {
        this.activity = activity;
    }

    public static HighLightGuideView builder(Activity activity) {
        return new HighLightGuideView(activity);
    }

    public HighLightGuideView addHighLightGuidView(View target, int guideResId) {
        this.target = target;
        this.guideResId = guideResId;
        return this;
    }

    public HighLightGuideView setHighLightStyle(int style) {
        this.highLightStyle = style;
        return this;
    }

    public void show() {
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final ImageView guide = new ImageView(activity);
        guide.setImageResource(guideResId);
        guide.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        guide.setBackgroundColor(0x99000000);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(guide);
            }
        });
        content.addView(guide, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
