package com.brarano.parking.widget.fancy;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow of items side by side. The item in the centre is shown at full size and drawn in front
 * (Gallery draws the selected child last); the others shrink the further they are from the centre.
 * Items use FancyCoverFlow.LayoutParams, which is Gallery.LayoutParams.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    private static final float MIN_SCALE = 0.8f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + child.getWidth() / 2;
        float distance = child.getWidth() == 0 ? 0 : Math.min(1f, Math.abs(childCenter - center) / (float) child.getWidth());
        float scale = 1f - (1f - MIN_SCALE) * distance;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
