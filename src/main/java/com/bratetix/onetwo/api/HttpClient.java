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
import lib.util.AppUtil;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.m;
import okhttp3.n;
import okhttp3.s;
import okhttp3.v;
import okhttp3.w;
import okhttp3.y;
import okhttp3.z;

/**
 * Shared HTTP helper. init must run before any request, since every method uses the static client
 * that init sets.
 */
public class HttpClient {
    public final static String TAG_HTTP = "tag_http";
    private static HttpClient instance;
    private static z client;
    private String userId;
    /**
     * Static, so every instance shares the same cookie store.
     */
    private static PersistentCookieStore cookieJar;

    public void init(Context context) {
        z.a_2 okHttpBuilder = new z.a_2();
        // The three timeouts are 5 s, 15 s and 5 * 60 * 1000 = 300000 ms (5 min).
        okHttpBuilder.a(5000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.b(15000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.c(5 * 60 * 1000L, TimeUnit.MILLISECONDS);
        // Cookies are stored through the private preferences file okhttp_cookie.
        cookieJar = new PersistentCookieStore(context.getSharedPreferences("okhttp_cookie", Context.MODE_PRIVATE));
        okHttpBuilder.a(new n() {
            @Override
            public void a(v v, List<m> list) {
                if (list != null && list.size() > 0) {
                    for (m item : list) {
                        // A cookie that fails to store is skipped, so the rest of the list is
                        // still stored.
                        try {
                            cookieJar.add(v, item);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public List<m> a(v v) {
                return cookieJar.get(v);
            }
        });
        client = okHttpBuilder.c();// 创建OkHttpClient。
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
    private ab buildRequest(String url, RequestParam map, boolean needCommonParam) {
        ab.a_2 builder = new ab.a_2();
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
                tempUrl += item.getKey() + "=" + item.getValue() + "&";
            }
            if (list.size() != 0) {
                // Drops the trailing '&': u=7&packagename=x& becomes u=7&packagename=x.
                tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
            }
        }
        builder.a().a(tempUrl);
        Log.d(TAG_HTTP, tempUrl);
        return builder.d();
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
        w inter = new w() {
            @Override
            public ad a(w.a_2 chain) throws IOException {
                ad originalResponse = chain.a(chain.a());
                return originalResponse.i().a(new ProgressResponseBody(originalResponse.h(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "download--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).a();
            }
        };
        client
                .A()
                .b(inter)
                .c()
                .a(buildRequest(url, map, needCommonParam))
                .a(new okhttp3.f() {// 回调方法不是中心线程。
                    @Override
                    public void a(okhttp3.e e, IOException e1) {
                        Log.e(TAG_HTTP, e1.toString(), e1);
                        if (callback != null) {
                            callback.onFailure(e1);
                        }
                    }

                    @Override
                    public void a(okhttp3.e e, ad ad) throws IOException {
                        String result = ad.h().g();// 这个方法耗时，请稍后使用。
                        Log.d(TAG_HTTP, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    public ad getSync(String url, RequestParam map, HttpCallback callback) {
        return getSync(url, map, true, callback);
    }

    /**
     * Returns null on IOException without calling callback; here callback only receives download
     * progress.
     */
    public ad getSync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        try {
            w inter = new w() {
                @Override
                public ad a(w.a_2 chain) throws IOException {
                    ad originalResponse = chain.a(chain.a());
                    return originalResponse.i().a(new ProgressResponseBody(originalResponse.h(), new ProgressListener() {
                        @Override
                        public void onProgress(long bytesRead, long contentLength, boolean done) {
                            Log.d(TAG_HTTP, "download--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                            if (callback != null) {
                                callback.onDownloadProgress(bytesRead, contentLength, done);
                            }
                        }
                    })).a();
                }
            };
            return client
                    .A()
                    .b(inter)
                    .c()
                    .a(buildRequest(url, map, needCommonParam))
                    .b();// 同步执行
        } catch (IOException e) {
            Log.e(TAG_HTTP, e.toString(), e);
            return null;
        }
    }

    /**
     * Parameters go into a multipart body sent to url itself; tempUrl is built only for the log
     * line.
     */
    private ab buildUploadRequest(String url, RequestParam map, boolean needCommonParam, ProgressListener callback) {
        ab.a_2 builder = new ab.a_2();
        addHeaders(builder);
        if (map == null) {
            map = new RequestParam();
        }
        String tempUrl = url;
        if (map != null) {
            addCommonParams(map, needCommonParam);
            ArrayList<RequestParam.ParamKV> list = map.getParams();

            if (list.size() > 0) {
                y.a_2 requestBody = new y.a_2();
                requestBody.a(y.e);
                for (RequestParam.ParamKV item : list) {
                    // Tag 1 is a text field and tag 0 a file part named after the file; params
                    // with any other tag are left out.
                    if (item.getTag() == 1) {
                        requestBody.a(item.getKey(), item.getValue());
                        tempUrl += item.getKey() + "=" + item.getValue() + "&";
                    } else if (item.getTag() == 0) {
                        requestBody.a(item.getKey(), item.getFile().getName(), ac.create(null, item.getFile()));
                        tempUrl += item.getKey() + "=" + item.getFile().getName() + "&";
                    }
                }
                tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                builder.a(new ProgressRequestBody(requestBody.a(), callback)).a(url);
            } else {
                s.a_2 formBody = new s.a_2();
                builder.a(new ProgressRequestBody(formBody.a(), callback)).a(url);
            }
        } else {
            s.a_2 formBody = new s.a_2();
            builder.a(new ProgressRequestBody(formBody.a(), callback)).a(url);
        }
        Log.d(TAG_HTTP, tempUrl);
        return builder.d();
    }

    public void postAsync(String url, RequestParam map, HttpCallback callback) {
        postAsync(url, map, true, callback);
    }

    /**
     * Progress here is upload progress, reported to onUploadProgress as the body is written.
     */
    public void postAsync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        ab request = buildUploadRequest(url, map, needCommonParam, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                Log.d(TAG_HTTP, "upload--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                if (callback != null) {
                    callback.onUploadProgress(bytesRead, contentLength, done);
                }
            }
        });
        client
                .a(request)
                .a(new okhttp3.f() {// 回调方法不是中心线程。
                    @Override
                    public void a(okhttp3.e e, IOException e1) {
                        Log.e(TAG_HTTP, e1.toString(), e1);
                        if (callback != null) {
                            callback.onFailure(e1);
                        }
                    }

                    @Override
                    public void a(okhttp3.e e, ad ad) throws IOException {
                        String result = ad.h().g();// 这个方法耗时，请稍后使用。
                        Log.d(TAG_HTTP, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    public ad postSync(String url, RequestParam map, HttpCallback callback) {
        return postSync(url, map, true, callback);
    }

    /**
     * Returns null on IOException without calling callback.
     */
    public ad postSync(String url, RequestParam map, boolean needCommonParam, HttpCallback callback) {
        try {
            ab request = buildUploadRequest(url, map, needCommonParam, new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    Log.d(TAG_HTTP, "upload--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                    if (callback != null) {
                        callback.onUploadProgress(bytesRead, contentLength, done);
                    }
                }
            });
            ad response = client
                    .a(request)
                    .b();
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
                userId = App.getApp().getAppConfig().userId;
            }
            formBody.add("u", userId);
        }
        // Added even when needCommonParam is false.
        formBody.add("packagename", App.getApp().getPackageName());
    }

    protected void addHeaders(ab.a_2 builder) {
        builder.b("Device", "android" + AppUtil.getOsVersion(App.getApp()));
        // Authorization is sent only when user info exists.
        if (App.getApp().getUserInfo() != null) {
            builder.b("Authorization", App.getApp().getUserInfo().token);
        }
        builder.b("ApkVersion", AppUtil.getVersionName(App.getApp()));
        builder.b("Accept", "application/json");
    }

    /**
     * The action travels as an ordinary param, in the query or the multipart body like any other.
     */
    public static class ActionParam extends RequestParam {
        public void setAction(String action) {
            this.add("action", action);
        }
    }

    /**
     * Plain request to url with no headers or common params. The body is written to path,
     * replacing any file already there.
     */
    public void downloadAsync(final String url, final String path, final HttpCallback callback) {
        w inter = new w() {
            @Override
            public ad a(w.a_2 chain) throws IOException {
                ad originalResponse = chain.a(chain.a());
                return originalResponse.i().a(new ProgressResponseBody(originalResponse.h(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "loadfile--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).a();
            }
        };

        z downloadClient = client
                .A()
                .b(inter)
                .c();

        ab.a_2 builder = new ab.a_2();
        builder.a().a(url);
        Log.d(TAG_HTTP, url);
        ab request = builder.d();
        downloadClient.a(request).a(new okhttp3.f() {// 回调方法不是中心线程。
            @Override
            public void a(okhttp3.e e, IOException e1) {
                Log.e(TAG_HTTP, e1.toString(), e1);
                if (callback != null) {
                    callback.onFailure(e1);
                }
            }

            @Override
            public void a(okhttp3.e e, ad ad) throws IOException {
                File file = new File(path);
                File pf = file.getParentFile();
                // Missing parent directories are created first, so opening the output file for a
                // new path does not fail.
                if (!pf.exists()) {
                    pf.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file.getPath());
                byte[] buf = new byte[1024];
                int len = 0;
                InputStream is = ad.h().d();
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
                Log.d(TAG_HTTP, "load done");
                if (callback != null) {
                    // Called only after both streams are closed.
                    callback.onFileLoaded(path);
                }

            }
        });
    }

    /**
     * Returns true only when the whole body was written to path. An IOException also calls
     * onFailure.
     */
    public boolean downloadSync(final String url, final String path, final HttpCallback callback) {
        w inter = new w() {
            @Override
            public ad a(w.a_2 chain) throws IOException {
                ad originalResponse = chain.a(chain.a());
                return originalResponse.i().a(new ProgressResponseBody(originalResponse.h(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "loadfile--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).a();
            }
        };

        z downloadClient = client
                .A()
                .b(inter)
                .c();

        ab.a_2 builder = new ab.a_2();
        builder.a().a(url);
        Log.d(TAG_HTTP, url);
        ab request = builder.d();
        try {
            ad response = null;
            response = downloadClient.a(request).b();
            // When this check fails, nothing is written and callback is not told.
            if (!response.d()) {
                Log.d(TAG_HTTP, "load fail");
                return false;
            }
            File file = new File(path);
            File pf = file.getParentFile();
            if (!pf.exists()) {
                pf.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file.getPath());
            byte[] buf = new byte[1024];
            int len = 0;
            InputStream is = response.h().d();
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            if (out != null) {
                out.flush();
                out.close();
            }
            if (is != null) {
                is.close();
            }
            Log.d(TAG_HTTP, "load done");
            if (callback != null) {
                callback.onFileLoaded(path);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG_HTTP, e.toString(), e);
            if (callback != null) {
                callback.onFailure(e);
            }
            return false;
        }
    }

    /**
     * @return 用于获取inputStream
     */
    public okhttp3.e getCall(String url, HttpCallback callback) {
        // The call gets no headers or common params and is not started; the caller runs it and
        // reads the body. Progress goes to callback when it is non-null.
        w inter = new w() {
            @Override
            public ad a(w.a_2 chain) throws IOException {
                ad originalResponse = chain.a(chain.a());
                return originalResponse.i().a(new ProgressResponseBody(originalResponse.h(), new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        Log.d(TAG_HTTP, "load--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(bytesRead, contentLength, done);
                        }
                    }
                })).a();
            }
        };

        z callClient = client
                .A()
                .b(inter)
                .c();

        ab.a_2 builder = new ab.a_2();
        builder.a().a(url);
        Log.d(TAG_HTTP, url);
        ab request = builder.d();
        return callClient.a(request);
    }
}
