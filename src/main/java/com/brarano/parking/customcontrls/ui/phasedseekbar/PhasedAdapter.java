/*
 * Supplies a phased seek bar with its stateful drawables, looked up by position.
 */
package com.brarano.parking.customcontrls.ui.phasedseekbar;

import android.graphics.drawable.StateListDrawable;

public interface PhasedAdapter {
    //获取的icon个数总数
    int getCount();

    //根据下标获取的图片
    StateListDrawable getItem(int position);
}
