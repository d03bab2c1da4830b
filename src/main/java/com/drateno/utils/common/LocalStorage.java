package com.drateno.utils.common;

import android.content.Context;

import com.drateno.common.util.PreferenceUtils;

/** The online config's stored state. */
public class LocalStorage {
    private static LocalStorage instance;
    private final Context context;

    private LocalStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
        }
        return instance;
    }

    /** The stored value, or null. */
    public String get(String key) {
        return PreferenceUtils.get(context, "olconfig_" + key);
    }

    public void put(String key, String value) {
        PreferenceUtils.put(context, "olconfig_" + key, value);
    }
}
