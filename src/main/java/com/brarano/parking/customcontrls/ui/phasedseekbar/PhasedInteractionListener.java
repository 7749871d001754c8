/*
 * Receives each raw MotionEvent along with group, item and type integers.
 */
package com.brarano.parking.customcontrls.ui.phasedseekbar;

import android.view.MotionEvent;

public interface PhasedInteractionListener {
    public void onInteracted(int gid, int itemId, int type, MotionEvent event);
}
