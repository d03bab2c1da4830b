package com.drateno.common.util;

import android.content.Context;

/** The drateno SDKs' shared preferences ("drateno"). */
public class PreferenceUtils {
    private static final String NAME = "drateno";

    /** The stored value, or null. */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
