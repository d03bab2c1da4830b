package com.drateno.common.util;

import android.util.Log;

/** The drateno SDKs' log: debug and info lines only while switched on; warnings and errors always. */
public class Logger {
    private static final String TAG = "Yodo1";
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setInfoEnabled(boolean enabled) {
        infoEnabled = enabled;
    }

    public static void verbose(String msg) {
        if (debugEnabled) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (infoEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
