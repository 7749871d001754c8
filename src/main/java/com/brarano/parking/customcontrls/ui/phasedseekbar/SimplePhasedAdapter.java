/*
 * Loads each drawable id once in the constructor and serves the same StateListDrawable objects
 * every time. PhasedSeekBar resets their state and bounds on each draw.
 */
package com.brarano.parking.customcontrls.ui.phasedseekbar;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

/**
 * Phase icons loaded from drawable ids, each of which must be a <selector>.
 */
public class SimplePhasedAdapter implements PhasedAdapter {
    private StateListDrawable[] mItems;

    public SimplePhasedAdapter(Resources resources, int[] drawableIds) {
        mItems = new StateListDrawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            // A drawable that is not a selector makes this cast throw ClassCastException.
            mItems[i] = (StateListDrawable) resources.getDrawable(drawableIds[i]);
        }
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public StateListDrawable getItem(int position) {
        return mItems[position];
    }
}
