package com.bratetix.onetwo.config;

import android.text.TextUtils;

import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.entity.AppConfig;

/**
 * The servers the app talks to. mainHostResolved is the API server (with a trailing slash), set by
 * LauncherActivity from the HOST setting; initHosts takes the other hosts from the stored config.
 */
public class ApiUrls {
    public static String mainHostResolved = "";
    public static String imHostResolved = "";

    public static void initHosts() {
        AppConfig config = App.getApp().getAppConfig();
        if (config != null && config.im_host != null) {
            imHostResolved = config.im_host;
        }
    }

    /** Full URL of an image path from the server (on the image host); absolute URLs are kept. */
    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        AppConfig config = App.getApp().getAppConfig();
        String host = config != null && !TextUtils.isEmpty(config.img_host) ? config.img_host : mainHostResolved;
        return host + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** A user's avatar; the update time makes a changed avatar a new URL. */
    public static String getAvatarUrl(String userid, String updateTime) {
        return getImageUrl("avatar/" + userid + ".jpg") + "?t=" + updateTime;
    }
}
