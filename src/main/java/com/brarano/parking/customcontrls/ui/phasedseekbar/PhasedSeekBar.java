/*
 * Draws a gray track between the first and last icon centres, then the adapter's
 * StateListDrawables over it, choosing each icon's state from mPressed and mPosition. A touch maps
 * x to the nearest icon centre. Down and move change only mPressed; up commits it to mPosition and
 * calls the listener if it changed; cancel clears the press. Nothing is drawn until setAdapter is
 * called.
 */
package com.brarano.parking.customcontrls.ui.phasedseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of phases drawn from the adapter's icons, spaced evenly from end to end. The current phase
 * is drawn selected and the one under the finger pressed. Lifting the finger selects the nearest
 * phase.
 */
public class PhasedSeekBar extends View {
    /**
     * Drawable state sets; the empty one gives each icon its default look.
     */
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};

    private PhasedAdapter mAdapter;
    private PhasedListener mListener;
    private int mPosition;
    /**
     * -1 while no finger is down.
     */
    private int mPressed = -1;
    private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhasedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0xFFCCCCCC);
        // A 4dp line, converted to pixels.
        mTrackPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PhasedAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    /**
     * Sets the current phase without calling the listener.
     */
    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    public void setListener(PhasedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 32dp of content plus padding in height; the width takes what the parent's spec
        // gives.
        int height = (int) (32 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    // Icons are square, as tall as the content area
    private int itemSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float itemCenterX(int index) {
        float left = getPaddingLeft() + itemSize() / 2f;
        float right = getWidth() - getPaddingRight() - itemSize() / 2f;
        // With width 400, no padding, height 40 and 5 phases, left is 20 and right 380, so the
        // centres are 20, 110, 200, 290 and 380, 90 apart.
        return left + (right - left) * index / (mAdapter.getCount() - 1);
    }

    /**
     * A linear scan that keeps the first of equal distances; with centres 20, 110 and 200, x=65 is
     * 45 from both 20 and 110, so index 0 stays.
     */
    private int nearestIndex(float x) {
        int nearest = 0;
        for (int i = 1; i < mAdapter.getCount(); i++) {
            if (Math.abs(x - itemCenterX(i)) < Math.abs(x - itemCenterX(nearest))) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int size = itemSize();
        int top = getPaddingTop();
        float centerY = top + size / 2f;
        // The track runs from centre to centre, so the end icons cover its ends.
        canvas.drawLine(itemCenterX(0), centerY, itemCenterX(count - 1), centerY, mTrackPaint);
        for (int i = 0; i < count; i++) {
            StateListDrawable item = mAdapter.getItem(i);
            // Pressed wins over selected, so the phase under the finger shows pressed even when it
            // is the current one.
            if (i == mPressed) {
                item.setState(STATE_PRESSED);
            } else if (i == mPosition) {
                item.setState(STATE_SELECTED);
            } else {
                item.setState(STATE_NORMAL);
            }
            // Each icon is a size-by-size square centred on its x.
            int left = (int) (itemCenterX(i) - size / 2f);
            item.setBounds(left, top, left + size, top + size);
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed for every event, cancel included, though only down, move and up use it.
        int nearest = nearestIndex(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mPressed = nearest;
                break;
            case MotionEvent.ACTION_UP:
                mPressed = -1;
                // Lifting on the current phase calls no listener.
                if (nearest != mPosition) {
                    mPosition = nearest;
                    if (mListener != null) {
                        mListener.onPositionSelected(nearest);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressed = -1;
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the move and up events keep arriving.
        return true;
    }
}
