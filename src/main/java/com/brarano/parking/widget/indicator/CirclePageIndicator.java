/*
 * Draws page dots for a ViewPager and keeps in step by registering itself as that pager's
 * page-change listener. Page events update currentPage and pageOffset, and onDraw uses them to
 * place the filled dot; snap decides whether scroll events or selection events drive that. Each
 * event is also forwarded to the listener given in setOnPageChangeListener. setViewPager must come
 * before setCurrentItem, which calls into the pager.
 */
package com.brarano.parking.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brarano.parking.widget.PageIndicator;

/**
 * A row of circles, one per page of the ViewPager: outlined for every page, filled for the current
 * one. Without snap the filled circle slides along while a page is dragged.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int orientation;
    private boolean snap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * currentPage plus pageOffset (0 to 1) is the filled dot's position in dot steps, so 1 + 0.5
     * sits halfway between the second and third dots.
     */
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFF9E9E9E);
        paintStroke.setStrokeWidth(density);
        paintFill.setColor(0xFF2E7CD6);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    // Only the horizontal row (0) is drawn; the value is kept for the caller.
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        requestLayout();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Centres are three radii apart and the row is centred in the view.
        float step = radius * 3;
        // The row spans (count-1)*step + 2*radius, which equals step*count - radius. For example,
        // with radius 4, three pages and width 100, the span is 32 and the centres fall at 38, 50
        // and 62.
        float first = (getWidth() - (step * count - radius)) / 2f + radius;
        // Half the stroke width is added so the top of the outline is not clipped at the padding.
        float y = getPaddingTop() + radius + paintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(first + i * step, y, radius, paintStroke);
        }
        // With no pager or adapter the count is 0, and the filled dot is skipped as well.
        if (count > 0) {
            canvas.drawCircle(first + (currentPage + pageOffset) * step, y, radius, paintFill);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested width allows three radii per dot plus the stroke, and one more pixel for
        // the rounding down of the int cast; resolveSize then fits it to the parent's spec.
        int width = (int) (radius * 3 * getCount() + paintStroke.getStrokeWidth() + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + paintStroke.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unregisters from the previous pager so that its events no longer move the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page, and requestLayout remeasures because the page
        // count can differ.
        currentPage = viewPager.getCurrentItem();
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
        if (!snap) {
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With snap the offset is reset to 0, so the dot jumps straight to the selected page.
        if (snap) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
