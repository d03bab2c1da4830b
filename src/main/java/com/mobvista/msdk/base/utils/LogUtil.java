package com.mobvista.msdk.base.utils;

import android.util.Log;

public class LogUtil {

    public static void error(String tag, String msg) {
        Log.e("MobVista_" + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w("MobVista_" + tag, String.valueOf(msg));
    }
}
