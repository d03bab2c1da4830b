package com.drateno.network.config.request;

import android.os.Handler;
import android.os.Looper;

import com.drateno.http.rest.HttpRequest;
import com.drateno.http.rest.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's requests off the main thread and answers on it. */
public class ActivityTracker {
    /** parseResponse kinds: 0 a plain text answer, 1 a JSON answer. */
    public static final int TEXT = 0, JSON = 1;
    private static final ActivityTracker instance = new ActivityTracker();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ActivityTracker getInstance() {
        return instance;
    }

    /** @param sync true to run and answer on the calling thread */
    public void request(final int what, final HttpRequest request, final ResponseListener<String> listener, boolean sync) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                final HttpResponse<String> response = request.execute();
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    answer.run();
                } else {
                    main.post(answer);
                }
            }
        };
        if (sync) {
            run.run();
        } else {
            executor.execute(run);
        }
    }

    /** The content of a successful answer (a JSON kind only when it is a JSON object), else null. */
    public RequestResult parseResponse(int kind, HttpResponse<String> response) {
        String content = response.isSucceed() ? response.get() : null;
        if (content != null && kind == JSON) {
            try {
                new JSONObject(content);
            } catch (JSONException e) {
                content = null;
            }
        }
        return new RequestResult(content);
    }
}
