package com.drateno.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads a value of a properties file in the app's assets (the SDK's version file). */
public class VersionUtil {
    private static final VersionUtil instance = new VersionUtil();

    public static VersionUtil getInstance() {
        return instance;
    }

    /** The value, or "" when the file or the key is missing. */
    public String getProperty(Context context, String fileName, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.debug(fileName + " not found in assets");
        }
        return properties.getProperty(key, "");
    }
}
