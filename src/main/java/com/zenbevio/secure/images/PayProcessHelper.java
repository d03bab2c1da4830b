package com.zenbevio.secure.images;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-in's open pages of each calling process; releasing a process closes them (the payment
 * has ended).
 */
public final class PayProcessHelper {
    private static final Map<Integer, List<Activity>> pages = new ConcurrentHashMap<>();

    private PayProcessHelper() {
    }

    public static synchronized void register(int pid, Activity page) {
        List<Activity> list = pages.get(pid);
        if (list == null) {
            list = new ArrayList<>();
            pages.put(pid, list);
        }
        list.add(page);
    }

    public static synchronized void unregister(int pid, Activity page) {
        List<Activity> list = pages.get(pid);
        if (list != null && list.remove(page) && list.isEmpty()) {
            pages.remove(pid);
        }
    }

    public static boolean isRegistered(int pid) {
        return pages.containsKey(pid);
    }

    public static synchronized void release(int pid) {
        final List<Activity> list = pages.remove(pid);
        if (list != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Activity page : list) {
                        page.finish();
                    }
                }
            });
        }
    }

    public static synchronized void releaseAll() {
        for (Integer pid : new ArrayList<>(pages.keySet())) {
            release(pid);
        }
    }
}
