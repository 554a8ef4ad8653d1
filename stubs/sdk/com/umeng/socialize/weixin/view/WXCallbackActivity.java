/*
 * Stand-in for Umeng share's WXCallbackActivity: the activity the WeChat app opens (as
 * <package>.wxapi.WXEntryActivity) to answer a share or sign-in. No WeChat app is here to answer,
 * so if it is opened it has nothing to hand on and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
