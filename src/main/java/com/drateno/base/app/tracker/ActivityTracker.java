package com.drateno.base.app.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps (weakly) the activity the ad SDK was started in, until it is destroyed. */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public void unregister() {
        activity.clear();
    }

    /** The activity, or null once it is gone. */
    public Activity getActivity() {
        return activity.get();
    }
}
