/*
 * A TextView that takes a bold form of a font loaded from the app's assets and draws its content
 * rotated 45 degrees.
 */
package com.brarano.parking.customcontrls.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 设置文字旋转
 */
public class RotateTextView extends TextView {

    private Paint mPaint = new Paint();
    private Matrix matrix = new Matrix();
    private PaintFlagsDrawFilter pfd;
    private Bitmap bmp;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/cabin.ttf");
        setTypeface(tf);
        Typeface font = Typeface.create(tf, Typeface.BOLD);
        setTypeface(font);
    }

    protected void onDraw(Canvas canvas) {
        // A negative angle turns the canvas counterclockwise, and with no pivot given it turns
        // about the view's top-left corner; rotating before super.onDraw makes all of the text
        // drawing use the rotated coordinates.
        canvas.rotate(-45);
        super.onDraw(canvas);
    }
}
