package com.drateno.utils.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Settings the app gives the SDK as manifest meta-data. */
public class AppSettings {

    /** The meta-data value as text, or null. */
    public static String getString(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
