package com.altavel.adsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an object (an ad's content) to an activity of the same process through an Intent: the
 * parcel carries only its name; a later object of the same name takes its place.
 */
public class Sharable implements Parcelable {
    private static final Map<String, Object> objects = new HashMap<String, Object>();
    private final String key;

    public Sharable(Object obj, String name) {
        key = name;
        synchronized (objects) {
            objects.put(key, obj);
        }
    }

    private Sharable(String key) {
        this.key = key;
    }

    public Object obj() {
        synchronized (objects) {
            return objects.get(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Creator<Sharable> CREATOR = new Creator<Sharable>() {
        @Override
        public Sharable createFromParcel(Parcel source) {
            return new Sharable(source.readString());
        }

        @Override
        public Sharable[] newArray(int size) {
            return new Sharable[size];
        }
    };
}
