/*
 * Adds nothing of its own; all behaviour comes from the inherited callback activity.
 */
package com.zennetix.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
