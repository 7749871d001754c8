/*
 * Receives the index of a position that has been selected.
 */
package com.brarano.parking.customcontrls.ui.phasedseekbar;

public interface PhasedListener {
    void onPositionSelected(int index);
}
