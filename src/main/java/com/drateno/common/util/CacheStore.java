package com.drateno.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** Key/value store in the cache folder "Yodo1Cache" (the analytics session's state). */
public class CacheStore {
    private static CacheStore instance;
    private final File file;
    private final Properties values = new Properties();

    private CacheStore(Context context) {
        File dir = new File(context.getCacheDir(), "Yodo1Cache");
        dir.mkdirs();
        file = new File(dir, "store.properties");
        try (FileInputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            // nothing stored yet
        }
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored value, or null. */
    public synchronized String get(String key) {
        return values.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        values.setProperty(key, value == null ? "" : value);
        save();
    }

    public synchronized void clear() {
        values.clear();
        save();
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            Logger.warn("Yodo1Cache not written: " + e.getMessage());
        }
    }
}
