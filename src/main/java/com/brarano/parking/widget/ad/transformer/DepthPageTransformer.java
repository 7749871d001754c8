package com.brarano.parking.widget.ad.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages leaving to the left slide away as usual; the page coming in from the right rises from
 * behind them, growing from MIN_SCALE and fading in.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // position runs from 1 (just off screen) to 0 (centred); hold the page in place.
            float scale = 1f - (1f - MIN_SCALE) * position;
            page.setAlpha(1f - position);
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
