package com.brarano.parking.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brarano.parking.widget.PageIndicator;

/**
 * One circle per page of the ViewPager: an outlined circle for each page and a filled one for the
 * current page. Orientation 0 lays them out horizontally, 1 vertically.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private static final int HORIZONTAL = 0;

    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int orientation = HORIZONTAL;
    private boolean snap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private int snapPage;
    private float pageOffset;
    private int scrollState;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFF9E9E9E);
        paintStroke.setStrokeWidth(density);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFF2E7CD6);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }

        int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
        if (orientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Centres are three radii apart; the row is centred in the view.
        float step = radius * 3;
        float total = step * count - radius;
        float first = longPaddingBefore + (longSize - longPaddingBefore - longPaddingAfter - total) / 2f + radius;
        float shortCenter = shortPaddingBefore + radius + paintStroke.getStrokeWidth() / 2f;

        for (int i = 0; i < count; i++) {
            drawCircle(canvas, first + i * step, shortCenter, paintStroke);
        }

        // Without snap the filled circle slides with the page offset while scrolling.
        float filled = snap ? snapPage : currentPage + pageOffset;
        drawCircle(canvas, first + filled * step, shortCenter, paintFill);
    }

    private void drawCircle(Canvas canvas, float longPos, float shortPos, Paint paint) {
        if (orientation == HORIZONTAL) {
            canvas.drawCircle(longPos, shortPos, radius, paint);
        } else {
            canvas.drawCircle(shortPos, longPos, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(measureLong(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
                    measureShort(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
        } else {
            setMeasuredDimension(measureShort(widthMeasureSpec, getPaddingLeft() + getPaddingRight()),
                    measureLong(heightMeasureSpec, getPaddingTop() + getPaddingBottom()));
        }
    }

    private int measureLong(int measureSpec, int padding) {
        int count = getCount();
        int wanted = (int) (padding + radius * 3 * count - radius + paintStroke.getStrokeWidth() + 1);
        return resolveSize(wanted, measureSpec);
    }

    private int measureShort(int measureSpec, int padding) {
        int wanted = (int) (padding + radius * 2 + paintStroke.getStrokeWidth() + 1);
        return resolveSize(wanted, measureSpec);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        snapPage = currentPage;
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        snapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
        }
        snapPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
