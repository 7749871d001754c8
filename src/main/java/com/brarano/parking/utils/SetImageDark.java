/*
 * Installs a touch listener that tints a view grey while a finger is down and removes the tint on
 * release or cancel. setDark applies the same multiply filter to the view's background and, for an
 * ImageView, to its image, so both layers darken together.
 */
package com.brarano.parking.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Darkens a view while it is pressed.
 */
public class SetImageDark {
    /**
     * Multiplying by grey 160 scales each colour channel to about 63% (160/255), so a white pixel
     * of 255 becomes 160.
     */
    private static final int DARK = Color.rgb(160, 160, 160);

    public static void setImageStateDark(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setDark(v, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setDark(v, false);
                        break;
                }
                // Not consumed, so clicks still work.
                return false;
            }
        });
    }

    private static void setDark(View v, boolean dark) {
        Drawable background = v.getBackground();
        if (background != null) {
            if (dark) {
                // mutate() gives this view its own drawable state, so the filter does not tint
                // other views that share the drawable.
                background.mutate().setColorFilter(DARK, PorterDuff.Mode.MULTIPLY);
            } else {
                background.clearColorFilter();
            }
        }
        if (v instanceof ImageView) {
            if (dark) {
                ((ImageView) v).setColorFilter(DARK, PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) v).clearColorFilter();
            }
        }
    }
}
