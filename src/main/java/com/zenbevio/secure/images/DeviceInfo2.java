package com.zenbevio.secure.images;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * The device facts sent with an order for the pay server's risk checks.
 */
public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static String collect(Context context) {
        try {
            return new JSONObject().put("device_model", Build.MODEL).put("os_version", Build.VERSION.RELEASE)
                    .put("app_package", context.getPackageName()).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
