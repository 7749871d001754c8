// Stand-in for the Umeng social SDK: no sharing apps here, so share() logs the content and reports success.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener[] listeners = new UMShareListener[0];
    private SHARE_MEDIA platform;

    /**
     * The activity is ignored here, whereas the Umeng SDK uses it to open the chosen platform's
     * share screen.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Every listener receives onResult, and onError or onCancel is never called, so callers'
     * failure and cancel handling cannot run against this class.
     */
    public void share() {
        deliver(platform);
        for (UMShareListener listener : listeners) {
            listener.onResult(platform);
        }
    }

    // The platform's stand-in: the content it would receive is logged.
    private void deliver(SHARE_MEDIA target) {
        Log.i(TAG, target + " receives title=" + title + " text=" + text + " url=" + targetUrl
                + " image=" + (media != null));
    }
}
