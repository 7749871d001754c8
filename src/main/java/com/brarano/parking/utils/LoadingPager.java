package com.brarano.parking.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A page that shows a loading layout, then either the view from createSuccessView() or the
 * error layout, depending on load(). Everything runs on the calling (main) thread.
 */
public abstract class LoadingPager extends FrameLayout {

    public enum LoadResult {
        SUCCESS, ERROR
    }

    private View loadingView;
    private View errorView;
    private View successView;

    /**
     * layout and title are taken as the callers pass them; the page needs neither.
     */
    public LoadingPager(Context context, int loadingLayout, int errorLayout, int layout, String title) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(loadingLayout, this, false);
        errorView = inflater.inflate(errorLayout, this, false);
        errorView.setVisibility(View.GONE);
        addView(loadingView);
        addView(errorView);
    }

    public void show() {
        LoadResult result = load();
        loadingView.setVisibility(View.GONE);
        if (result == LoadResult.SUCCESS) {
            if (successView == null) {
                successView = createSuccessView();
                addView(successView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            errorView.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract View createSuccessView();

    protected abstract LoadResult load();
}
