/*
 * Each screen's onCreate here points UIUtils at the application context, makes sure the image
 * loader is initialised and builds the display options that subclasses pass to it. It then pushes
 * the screen on AppManager's stack, and onDestroy pops it. The guide runs in steps: setGuideResId
 * adds the first full-window image unless the stored flag says it was seen.
 * main_RemoveGuide1_Addguide2 swaps in the second image, and main_RemoveGuide2_AndSave removes it
 * and stores the flag, so a guide left half way shows again on the next run.
 */
package com.brarano.parking.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.parking.R;
import com.brarano.parking.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Parent of every screen. Sets up the shared image loader, keeps the screen on AppManager's stack
 * and shows the first-run guide images over the window.
 */
public class BaseActivity extends Activity {
    /**
     * Preference file and key that hold the guide-seen flag.
     */
    private static final String GUIDE_PREFS = "guide";
    private static final String GUIDE_SEEN = "main_guide_seen";

    protected Context mContext;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions options;

    /**
     * Image and click listener remembered by setGuideResId so both guide steps reuse them.
     */
    private int guideResId;
    private View.OnClickListener guideListener;
    private ImageView guideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The application context outlives any one screen.
        UIUtils.setContext(getApplicationContext());
        // The loader is configured once for the whole app.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        mImageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk; subclasses pass these options along with
        // mImageLoader.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate; without it the stack would keep destroyed screens.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The title bar: the title, and back controls that close the screen the way the other screens
     * do.
     */
    protected void initTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        };
        // Must run after setContentView, and the layout must contain both ids, or findViewById
        // returns null and this throws.
        for (int id : new int[]{R.id.tvback, R.id.back_image}) {
            findViewById(id).setVisibility(View.VISIBLE);
            findViewById(id).setOnClickListener(back);
        }
    }

    /**
     * Shows the first guide image over the whole window until the guide has been seen.
     */
    public void setGuideResId(int resId, View.OnClickListener l) {
        guideResId = resId;
        guideListener = l;
        // Once the flag is stored, no guide view is added at all.
        if (getSharedPreferences(GUIDE_PREFS, MODE_PRIVATE).getBoolean(GUIDE_SEEN, false)) {
            return;
        }
        addGuide(R.id.guideImage);
    }

    /**
     * Needs a guide added by setGuideResId first, since removeGuide uses guideView; it shows the
     * same guideResId image again under a second view id.
     */
    public void main_RemoveGuide1_Addguide2() {
        removeGuide();
        addGuide(R.id.guideImage2);
    }

    public void main_RemoveGuide2_AndSave() {
        removeGuide();
        // commit writes the flag synchronously before returning.
        getSharedPreferences(GUIDE_PREFS, MODE_PRIVATE).edit().putBoolean(GUIDE_SEEN, true).commit();
    }

    private void addGuide(int id) {
        guideView = new ImageView(this);
        guideView.setId(id);
        guideView.setImageResource(guideResId);
        guideView.setScaleType(ImageView.ScaleType.FIT_XY);
        guideView.setOnClickListener(guideListener);
        // android.R.id.content is the window's content frame, so the MATCH_PARENT image covers the
        // whole layout, title bar included.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(guideView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Throws when no guide is showing, because guideView is then null.
     */
    private void removeGuide() {
        ((ViewGroup) guideView.getParent()).removeView(guideView);
        guideView = null;
    }
}
