package com.altavel.adsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.altavel.adsdk.DeviceInfo;

import org.apache.http.entity.StringEntity;

import lib.util.FileCopier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The SDK's request queue: two threads take tasks from its head (ad requests and reports go
 * there) or tail, parse the answer there and report on the main thread. The system property
 * "altavel.adserver" (a base URL ending in "/") points the ad servers' hosts elsewhere, e.g. at
 * a stand-in on this machine.
 */
public class HttpUtil {
    private static final LinkedBlockingDeque<TaskEntity> queue = new LinkedBlockingDeque<TaskEntity>();

    static {
        for (int i = 0; i < 2; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            execute(queue.takeFirst());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "altavel-http-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static void AddTaskToQueueHead(String url, int taskId, ParseInfo parser, TaskEntity.OnResultListener listener) {
        queue.addFirst(task(url, null, taskId, parser, listener));
    }

    public static void AddTaskToQueueHead(String url, StringEntity params, int taskId, ParseInfo parser, TaskEntity.OnResultListener listener) {
        queue.addFirst(task(url, params, taskId, parser, listener));
    }

    public static void AddTaskToQueueTail(String url, int taskId, ParseInfo parser, TaskEntity.OnResultListener listener) {
        queue.addLast(task(url, null, taskId, parser, listener));
    }

    private static TaskEntity task(String url, StringEntity params, int taskId, ParseInfo parser, TaskEntity.OnResultListener listener) {
        TaskEntity task = new TaskEntity();
        task.baseUrl = url;
        task.params = params;
        task.requestType = params == null ? TaskEntity.REQUEST_GET : TaskEntity.REQUEST_POST;
        task.taskId = taskId;
        task.parseInfo = parser;
        task.resultCallBack = listener;
        return task;
    }

    /** The URL with the ad servers' hosts replaced by the "altavel.adserver" setting, when set. */
    static String resolve(String url) {
        String base = System.getProperty("altavel.adserver");
        return base == null ? url : url.replaceFirst("^https?://api\\.ad(server|sdk)\\.example/", base);
    }

    private static void execute(final TaskEntity task) {
        HttpURLConnection connection = null;
        boolean ok = false;
        try {
            connection = (HttpURLConnection) new URL(resolve(task.baseUrl)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", DeviceInfo.USER_AGENT);
            if (task.requestType == TaskEntity.REQUEST_POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    task.params.writeTo(out);
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String text;
                try (InputStream in = connection.getInputStream()) {
                    text = FileCopier.readString(in);
                }
                task.outObject = task.parseInfo == null ? text : task.parseInfo.parseInBackgroud(text);
                ok = true;
            } else {
                fail(task, code, "HTTP " + code);
            }
        } catch (IOException | RuntimeException e) {
            fail(task, -1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final boolean succeeded = ok;
        if (task.resultCallBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (succeeded) {
                        task.resultCallBack.onResult(task);
                    } else {
                        task.resultCallBack.onError(task);
                    }
                }
            });
        }
    }

    private static void fail(TaskEntity task, int code, String message) {
        task.errorMsg = new ErrorMsg();
        task.errorMsg.errorCode = code;
        task.errorMsg.errorMessage = message;
    }
}
