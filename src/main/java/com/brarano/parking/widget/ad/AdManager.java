/*
 * Builds and shows a translucent dialog that pages through a list of ad pictures, loading each one
 * with ImageLoader. Callers chain the setters to choose full-screen mode, a click listener and a
 * page transformer, then call showAdDialog. Mode and transformer are read only when a dialog is
 * built, so changes to them apply from the next show on. dismissAdDialog closes the last dialog
 * shown, and the inner adapter reads the same list the manager was given.
 */
package com.brarano.parking.widget.ad;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brarano.parking.R;
import com.brarano.parking.adapter.RecyclingPagerAdapter;
import com.brarano.parking.widget.ad.bean.AdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Full-screen translucent dialog showing the ad pictures in a ViewPager, with a close button. A tap
 * on a picture goes to the OnImageClickListener.
 */
public class AdManager {
    // Animation code for ads sliding in from the left
    public static final int ANIM_LEFT_TO_RIGHT = -13;

    private Activity context;
    private List<AdInfo> advInfoList;
    private boolean isOverScreen = true;
    private OnImageClickListener onImageClickListener;
    private ViewPager.PageTransformer pageTransformer;
    /**
     * Holds the last dialog built by showAdDialog so that dismissAdDialog and the close button can
     * close it; it is null until the first show.
     */
    private Dialog adDialog;

    public interface OnImageClickListener {
        void onImageClick(View view, AdInfo advInfo);
    }

    public AdManager(Activity context, List<AdInfo> advInfoList) {
        this.context = context;
        this.advInfoList = advInfoList;
    }

    /** true: the dialog also covers the status bar. */
    public AdManager setOverScreen(boolean overScreen) {
        isOverScreen = overScreen;
        return this;
    }

    public AdManager setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    public void showAdDialog(int animation) {
        // A fresh dialog and view are built on every call, so settings changed since the last show
        // take effect here.
        adDialog = new Dialog(context, isOverScreen
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_ad, null);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.adViewPager);
        if (pageTransformer != null) {
            // The true flag makes the pager draw its pages from last to first.
            viewPager.setPageTransformer(true, pageTransformer);
        }
        viewPager.setAdapter(new AdAdapter());
        view.findViewById(R.id.adClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAdDialog();
            }
        });
        adDialog.setContentView(view);
        adDialog.show();

        // Any other animation value shows the dialog without a slide.
        if (animation == ANIM_LEFT_TO_RIGHT) {
            // The content starts one parent width to the left (-1 relative to the parent) and
            // moves to its place over 400 ms, with no vertical movement.
            TranslateAnimation slideIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            slideIn.setDuration(400);
            view.findViewById(R.id.adContent).startAnimation(slideIn);
        }
    }

    public void dismissAdDialog() {
        if (adDialog != null) {
            adDialog.dismiss();
        }
    }

    private class AdAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            return advInfoList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView imageView = (ImageView) convertView;
            // A null convertView means there is no view to reuse, so a new ImageView is made and
            // given FIT_CENTER once.
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            final AdInfo adInfo = advInfoList.get(position);
            ImageLoader.getInstance().displayImage(adInfo.getActivityImg(), imageView);
            // The listener is set again on each bind, so a reused view reports the ad at its
            // current position. It reads onImageClickListener at tap time, so a listener set later
            // still gets the clicks.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(v, adInfo);
                    }
                }
            });
            return imageView;
        }
    }
}
