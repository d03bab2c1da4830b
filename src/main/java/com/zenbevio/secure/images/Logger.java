package com.zenbevio.secure.images;

import android.util.Log;

/**
 * The plug-in's log.
 */
public final class Logger {
    private Logger() {
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
