// Stand-in for the JPush push SDK: there is no push service, so setting alias and tags always succeeds (code 0).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Log.i(TAG, "alias " + alias + ", tags " + tags);
        callback.gotResult(0, alias, tags);
    }
}
