// Stand-in for UMeng share/login com.umeng.socialize.UMShareAPI, with no keys and no platform app.
// Sign-in answers with the account named by the system property "umeng.account" (default
// "umeng_user"; screen name from "umeng.name"); an empty account answers as a cancelled sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String account = System.getProperty("umeng.account", "umeng_user");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (account.isEmpty()) {
                    listener.onCancel(platform, 2); // 2: ACTION_GET_PROFILE
                    return;
                }
                Map<String, String> info = new HashMap<>();
                info.put("uid", account);
                info.put("openid", account);
                info.put("unionid", account);
                info.put("access_token", "token_" + account);
                info.put("screen_name", System.getProperty("umeng.name", account));
                info.put("profile_image_url", "");
                info.put("gender", platform == SHARE_MEDIA.QQ ? "男" : platform == SHARE_MEDIA.SINA ? "m" : "1");
                listener.onComplete(platform, 2, info); // 2: ACTION_GET_PROFILE
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, 1, new HashMap<String, String>()); // 1: ACTION_DELETE
                }
            });
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
