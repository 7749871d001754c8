/*
 * Subclasses WXCallbackActivity without changes, so all behaviour is inherited.
 */
package com.brarano.parking.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
