package com.drateno.analytics.session;

import android.app.Activity;
import android.content.Context;

import com.drateno.analytics.util.AppUtils2;
import com.drateno.common.util.Logger;
import com.drateno.http.HttpMethod;
import com.drateno.http.HttpRequests;
import com.drateno.http.rest.HttpRequest;
import com.drateno.http.rest.HttpResponse;
import com.drateno.network.config.request.ActivityTracker;
import com.drateno.network.config.request.ResponseListener;
import com.drateno.network.config.request.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the analytics records to the collector: gzipped JSON, signed with HMAC-SHA256 under the
 * app key. Records that were not taken stay queued and go with the next send.
 */
public class EventSender {
    private static EventSender instance;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    private boolean sending;
    private Context context;

    public static synchronized EventSender getInstance() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void onResume(Activity activity) {
        flush();
    }

    public void onHeartbeat(EventSender sender) {
        flush();
    }

    public void trackEvent(String eventName, Map<String, Object> properties) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", "event");
            record.put("name", eventName);
            record.put("properties", new JSONObject(properties));
        } catch (JSONException e) {
            return;
        }
        post(record);
    }

    /** Queues a record (with the session and the time) and sends the queue. */
    void post(JSONObject record) {
        try {
            record.put("session", SessionManager.sessionId);
            record.put("time", AppUtils2.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        synchronized (pending) {
            pending.add(record);
        }
        flush();
    }

    private void flush() {
        final String appKey = EventTracker.getInstance().getAppKey();
        final List<JSONObject> batch;
        synchronized (pending) {
            if (sending || pending.isEmpty() || context == null || appKey == null) {
                return;
            }
            sending = true;
            batch = new ArrayList<JSONObject>(pending);
        }
        byte[] body;
        try {
            JSONObject payload = new JSONObject();
            payload.put("appkey", appKey);
            payload.put("deviceid", EventTracker.getInstance().getDeviceId());
            payload.put("events", new JSONArray(batch));
            body = AppUtils2.gzipCompress(payload.toString());
        } catch (JSONException | IOException e) {
            sending = false;
            return;
        }
        String sign = AppUtils2.hmacSha256(appKey, body).trim();
        HttpRequest request;
        try {
            request = HttpRequests.createStringRequest(ServerUrls.getInstance().getAnalyticsUrl()
                    + "?appkey=" + URLEncoder.encode(appKey, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8"), HttpMethod.POST);
        } catch (IOException e) {
            sending = false;
            return;
        }
        request.setBody(body, "application/gzip");
        ActivityTracker.getInstance().request(0, request, new ResponseListener<String>() {
            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                boolean taken;
                try {
                    taken = new JSONObject(response.get()).optInt("code", -1) == 0;
                } catch (JSONException e) {
                    taken = false;
                }
                done(batch, taken);
            }

            @Override
            public void onFailed(int what, HttpResponse<String> response) {
                done(batch, false);
            }
        }, false);
    }

    private void done(List<JSONObject> batch, boolean taken) {
        synchronized (pending) {
            sending = false;
            if (taken) {
                pending.removeAll(batch);
            } else {
                Logger.debug("Yodo1Analytics: " + batch.size() + " records not taken, kept for the next send");
            }
        }
    }
}
