package com.drateno.analytics.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drateno.analytics.util.DeviceInfo2;
import com.drateno.common.util.CacheStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The session's records: a launch (with the previous session and its duration) when a session
 * starts, and a heartbeat with the duration so far and the number of events; both go through the
 * EventSender.
 */
public class EventTracker {
    private static EventTracker instance;
    private Context context;
    private String appKey;
    private String deviceId = "";
    private int eventCount;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void onAppCreate(Application application) {
        context = application;
    }

    public void init(Activity activity, String appKey) {
        context = activity.getApplicationContext();
        this.appKey = appKey;
        deviceId = DeviceInfo2.getDeviceId(context);
    }

    public void onResume(Activity activity) {
        context = activity.getApplicationContext();
    }

    String getAppKey() {
        return appKey;
    }

    String getDeviceId() {
        return deviceId;
    }

    public void trackEvent(String eventName, Map<String, Object> properties) {
        eventCount++;
    }

    public void trackLaunch(Activity activity, String sessionId, String previousSessionId, String previousDuration) {
        eventCount = 0;
        JSONObject record = new JSONObject();
        try {
            record.put("type", "launch");
            record.put("previous_session", previousSessionId);
            record.put("previous_duration", previousDuration == null ? "0" : previousDuration);
            record.put("package", DeviceInfo2.getPackageName(activity));
            record.put("os", DeviceInfo2.getOsVersion());
            record.put("brand", DeviceInfo2.getBrand());
            record.put("model", DeviceInfo2.getModel());
            record.put("mac", DeviceInfo2.getMacAddress(activity));
        } catch (JSONException e) {
            return;
        }
        EventSender.getInstance().post(record);
    }

    public void onHeartbeat(EventTracker tracker) {
        if (context == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("type", "heartbeat");
            record.put("duration", CacheStore.getInstance(context).get("duration"));
            record.put("events", eventCount);
        } catch (JSONException e) {
            return;
        }
        EventSender.getInstance().post(record);
    }
}
