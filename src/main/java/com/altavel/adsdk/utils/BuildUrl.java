package com.altavel.adsdk.utils;

import com.altavel.adsdk.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BuildUrl {

    /** The config request of an app: channel, app id, package, extra and the SDK's version. */
    public static String buildConfig(String chn, String appid, String packageName, String ext) {
        return Constants.CONFIG_URL + "chn=" + encode(chn) + "&appid=" + encode(appid) + "&pkg=" + encode(packageName)
                + "&ext=" + encode(ext) + "&vsdk=" + Constants.VERSION;
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
