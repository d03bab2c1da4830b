package com.bratetix.onetwo.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratetix.onetwo.application.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.okhttp.ProgressListener;
import lib.okhttp.ProgressRequestBody;
import lib.okhttp.ProgressResponseBody;
import lib.okhttp.cookie.PersistentCookieStore;
import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.AppInfoUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared HTTP helper. init must run before any request, since every method uses the static client
 * that init sets.
 */
public class HttpClient {
    public final static String TAG_HTTP = "tag_http";
    private static HttpClient instance;
    private static OkHttpClient client;
    private String userId;
    /**
     * Static, so every instance shares the same cookie store.
     */
    private static PersistentCookieStore cookieJar;

    public void init(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // The three timeouts are 5 s, 15 s and 5 * 60 * 1000 = 300000 ms (5 min).
        okHttpBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(5 * 60 * 1000L, TimeUnit.MILLISECONDS);
        // Cookies are stored through the private preferences file okhttp_cookie.
        cookieJar = new PersistentCookieStore(context.getSharedPreferences("okhttp_cookie", Context.MODE_PRIVATE));
        okHttpBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                if (list != null && list.size() > 0) {
                    for (Cookie item : list) {
                        // A cookie that fails to store is skipped, so the rest of the list is
                        // still stored.
                        try {
                            cookieJar.add(url, item);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookieJar.get(url);
            }
        });
        client = okHttpBuilder.build();// 创建OkHttpClient。
    }

    /**
     * Until init has set client, every call returns a new instance, so init must be called on the
     * returned instance first.
     */
    public synchronized static HttpClient getInstance() {
        if (instance == null || client == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Parameters go into the URL query. A null map becomes empty so the common params are still
     * added.
     */
    private Request buildRequest(String url, RequestParam map, boolean needCommonParam) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        if (map == null) {
            map = new RequestParam();
        }
        // Pairs are appended directly to url with no separator first, so url must already end
        // where the query starts, e.g. with '?'.
        String tempUrl=url;
        if (map != null) {
            addCommonParams(map, needCommonParam);
            ArrayList<RequestParam.ParamKV> list = map.getParams();
            for (RequestParam.ParamKV item : list) {
                tempUrl += item.getKey() + "=" + android.net.Uri.encode(item.getValue()) + "&";
            }
            if (list.size() != 0) {
                // Drops the trailing '&': u=7&packagename=x& becomes u=7&packagename=x.
                tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
            }
        }
        builder.get().url(tempUrl);
        Log.d(TAG_HTTP, tempUrl);
        return builder.build();
    }

    public void getAsync(String url, RequestParam map, HttpCallback callback) {
        getAsync(url, map, true, callback);
    }

    /**
     * needCommonParam false only leaves out u; packagename is always sent.
     */
    public void getAsync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        // Each response body is wrapped in a ProgressResponseBody, so reading it reports download
        // progress to callback.
        Interceptor inter = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "download--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).build();
            }
        };
        client
                .newBuilder()
                .addNetworkInterceptor(inter)
                .build()
                .newCall(buildRequest(url, map, needCommonParam))
                .enqueue(new Callback() {// 回调方法不是中心线程。
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG_HTTP, e.toString(), e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();// 这个方法耗时，请稍后使用。
                        Log.d(TAG_HTTP, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    public Response getSync(String url, RequestParam map, HttpCallback callback) {
        return getSync(url, map, true, callback);
    }

    /**
     * Returns null on IOException without calling callback; here callback only receives download
     * progress.
     */
    public Response getSync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        try {
            Interceptor inter = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                        @Override
                        public void onProgress(long bytesRead, long contentLength, boolean done) {
                            Log.d(TAG_HTTP, "download--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                            if (callback != null) {
                                callback.onDownloadProgress(bytesRead, contentLength, done);
                            }
                        }
                    })).build();
                }
            };
            return client
                    .newBuilder()
                    .addNetworkInterceptor(inter)
                    .build()
                    .newCall(buildRequest(url, map, needCommonParam))
                    .execute();// 同步执行
        } catch (IOException e) {
            Log.e(TAG_HTTP, e.toString(), e);
            return null;
        }
    }

    /**
     * Parameters go into a multipart body sent to url itself; tempUrl is built only for the log
     * line.
     */
    private Request buildUploadRequest(String url, RequestParam map, boolean needCommonParam, ProgressListener callback) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder);
        if (map == null) {
            map = new RequestParam();
        }
        String tempUrl = url;
        if (map != null) {
            addCommonParams(map, needCommonParam);
            ArrayList<RequestParam.ParamKV> list = map.getParams();

            if (list.size() > 0) {
                MultipartBody.Builder requestBody = new MultipartBody.Builder();
                requestBody.setType(MultipartBody.FORM);
                for (RequestParam.ParamKV item : list) {
                    // Tag 1 is a text field and tag 0 a file part named after the file; params
                    // with any other tag are left out.
                    if (item.getTag() == 1) {
                        requestBody.addFormDataPart(item.getKey(), item.getValue());
                        tempUrl += item.getKey() + "=" + item.getValue() + "&";
                    } else if (item.getTag() == 0) {
                        requestBody.addFormDataPart(item.getKey(), item.getFile().getName(), RequestBody.create(null, item.getFile()));
                        tempUrl += item.getKey() + "=" + item.getFile().getName() + "&";
                    }
                }
                tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                builder.post(new ProgressRequestBody(requestBody.build(), callback)).url(url);
            } else {
                FormBody.Builder formBody = new FormBody.Builder();
                builder.post(new ProgressRequestBody(formBody.build(), callback)).url(url);
            }
        } else {
            FormBody.Builder formBody = new FormBody.Builder();
            builder.post(new ProgressRequestBody(formBody.build(), callback)).url(url);
        }
        Log.d(TAG_HTTP, tempUrl);
        return builder.build();
    }

    public void postAsync(String url, RequestParam map, HttpCallback callback) {
        postAsync(url, map, true, callback);
    }

    /**
     * Progress here is upload progress, reported to onUploadProgress as the body is written.
     */
    public void postAsync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        Request request = buildUploadRequest(url, map, needCommonParam, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                Log.d(TAG_HTTP, "upload--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                if (callback != null) {
                    callback.onUploadProgress(bytesRead, contentLength, done);
                }
            }
        });
        client
                .newCall(request)
                .enqueue(new Callback() {// 回调方法不是中心线程。
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG_HTTP, e.toString(), e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();// 这个方法耗时，请稍后使用。
                        Log.d(TAG_HTTP, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    public Response postSync(String url, RequestParam map, HttpCallback callback) {
        return postSync(url, map, true, callback);
    }

    /**
     * Returns null on IOException without calling callback.
     */
    public Response postSync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        try {
            Request request = buildUploadRequest(url, map, needCommonParam, new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    Log.d(TAG_HTTP, "upload--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                    if (callback != null) {
                        callback.onUploadProgress(bytesRead, contentLength, done);
                    }
                }
            });
            Response response = client
                    .newCall(request)
                    .execute();
            return response;// 同步执行
        } catch (IOException e) {
            Log.e(TAG_HTTP, e.toString(), e);
            return null;
        }
    }

    /**
     * userId is read from the app config only while it is empty. Once set, it is kept for the life
     * of this instance.
     */
    protected void addCommonParams(RequestParam formBody, boolean needCommonParam) {
        if (needCommonParam) {
            if (TextUtils.isEmpty(userId)) {
                userId = App.getApp().getAppConfig().U;
            }
            formBody.addParam("u", userId);
        }
        // Added even when needCommonParam is false.
        formBody.addParam("packagename", App.getApp().getPackageName());
    }

    protected void addHeaders(Request.Builder builder) {
        builder.addHeader("Device", "android" + AppInfoUtil.getOsVersion(App.getApp()));
        // Authorization is sent only when user info exists.
        if (App.getApp().getUserInfo() != null) {
            builder.addHeader("Authorization", App.getApp().getUserInfo().token);
        }
        builder.addHeader("ApkVersion", AppInfoUtil.getVersionName(App.getApp()));
        builder.addHeader("Accept", "application/json");
    }

    /**
     * The action travels as an ordinary param, in the query or the multipart body like any other.
     */
    public static class ActionParam extends RequestParam {
        public void setAction(String action) {
            this.addParam("action", action);
        }
    }

    /**
     * Plain request to url with no headers or common params. The body is written to path,
     * replacing any file already there.
     */
    public void downloadAsync(final String url, final String path, final HttpCallback callback) {
        Interceptor inter = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "loadfile--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).build();
            }
        };

        OkHttpClient downloadClient = client
                .newBuilder()
                .addNetworkInterceptor(inter)
                .build();

        Request.Builder builder = new Request.Builder();
        builder.get().url(url);
        Log.d(TAG_HTTP, url);
        Request request = builder.build();
        downloadClient.newCall(request).enqueue(new Callback() {// 回调方法不是中心线程。
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG_HTTP, e.toString(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    if (callback != null) {
                        callback.onFailure(new IOException("Unexpected code " + response.code()));
                    }
                    return;
                }
                File file = new File(path);
                File pf = file.getParentFile();
                // Missing parent directories are created first, so opening the output file for a
                // new path does not fail.
                if (!pf.exists()) {
                    pf.mkdirs();
                }
                InputStream is = response.body().byteStream();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file.getPath());
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    is.close();
                }
                Log.d(TAG_HTTP, "load done");
                if (callback != null) {
                    // Called only after both streams are closed.
                    callback.onFileSaved(path);
                }

            }
        });
    }

    /**
     * Returns true only when the whole body was written to path. An IOException also calls
     * onFailure.
     */
    public boolean downloadSync(final String url, final String path, final HttpCallback callback) {
        Interceptor inter = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "loadfile--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).build();
            }
        };

        OkHttpClient downloadClient = client
                .newBuilder()
                .addNetworkInterceptor(inter)
                .build();

        Request.Builder builder = new Request.Builder();
        builder.get().url(url);
        Log.d(TAG_HTTP, url);
        Request request = builder.build();
        Response response = null;
        FileOutputStream out = null;
        try {
            response = downloadClient.newCall(request).execute();
            // When this check fails, nothing is written and callback is not told.
            if (!response.isSuccessful()) {
                Log.d(TAG_HTTP, "load fail");
                return false;
            }
            File file = new File(path);
            File pf = file.getParentFile();
            if (!pf.exists()) {
                pf.mkdirs();
            }
            out = new FileOutputStream(file.getPath());
            byte[] buf = new byte[1024];
            int len = 0;
            InputStream is = response.body().byteStream();
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            is.close();
            Log.d(TAG_HTTP, "load done");
            if (callback != null) {
                callback.onFileSaved(path);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG_HTTP, e.toString(), e);
            if (callback != null) {
                callback.onFailure(e);
            }
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * @return 用于获取inputStream
     */
    public Call getCall(String url, HttpCallback callback) {
        // The call gets no headers or common params and is not started; the caller runs it and
        // reads the body. Progress goes to callback when it is non-null.
        Interceptor inter = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "load--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).build();
            }
        };

        OkHttpClient callClient = client
                .newBuilder()
                .addNetworkInterceptor(inter)
                .build();

        Request.Builder builder = new Request.Builder();
        builder.get().url(url);
        Log.d(TAG_HTTP, url);
        Request request = builder.build();
        return callClient.newCall(request);
    }
}
