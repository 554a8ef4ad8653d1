/*
 * Stand-in for Umeng share's UMShareAPI: signs in with another app and reads the user's profile.
 * This device has no WeChat app, so getPlatformInfo answers onError, as on a phone without it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI();
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform,
                UMAuthListener.ACTION_GET_PROFILE, new Throwable(notInstalled(platform))));
    }

    static String notInstalled(SHARE_MEDIA platform) {
        return "没有安装应用: " + platform;
    }
}
