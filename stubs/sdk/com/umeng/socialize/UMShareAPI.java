/*
 * Stand-in for Umeng share's UMShareAPI: signs in with another app and reads the user's profile.
 * This phone's WeChat has one user: getPlatformInfo(WEIXIN) completes with that user's profile
 * (an openid kept for the device, name, gender, province, city), as WeChat would after the user
 * agrees. Sharing (ShareAction) still answers as a phone without WeChat.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI();
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        SharedPreferences device = activity.getSharedPreferences("wechat_user", Context.MODE_PRIVATE);
        String openId = device.getString("openid", null);
        if (openId == null) {
            openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
            device.edit().putString("openid", openId).apply();
        }
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", openId);
        profile.put("name", "微信用户");
        profile.put("iconurl", "");
        profile.put("gender", "男");
        profile.put("province", "广东");
        profile.put("city", "深圳");
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onStart(platform));
        main.post(() -> listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile));
    }

    static String notInstalled(SHARE_MEDIA platform) {
        return "没有安装应用: " + platform;
    }
}
