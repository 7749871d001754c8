package com.brarano.parking.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that keeps the auto-scroll settings (border mode, cycle, border animation). Auto
 * scrolling itself is never started, so it pages like a plain ViewPager.
 */
public class AutoScrollViewPager extends ViewPager {
    private int slideBorderMode = 0;
    private boolean isCycle = true;
    private boolean isBorderAnimation = true;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }
}
