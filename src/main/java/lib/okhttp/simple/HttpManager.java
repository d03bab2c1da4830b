/*
 * Runs HTTP requests through one shared OkHttp client, with parameters placed in the url,
 * multipart uploads and file downloads, and reports results and progress to an HttpCallback. init
 * must run before any request, because it builds the static client and the persistent cookie store
 * that every call uses. Download-side methods derive a per-call client whose interceptor wraps the
 * response body in ProgressResponseBody; uploads wrap the request body in ProgressRequestBody
 * instead. The overridable hooks prepareRequest and prepareParams run, in that order, each time a
 * request is built from parameters.
 */
package lib.okhttp.simple;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.okhttp.ProgressListener;
import lib.okhttp.ProgressRequestBody;
import lib.okhttp.ProgressResponseBody;
import lib.okhttp.cookie.PersistentCookieStore;
import lib.okhttp.simple.RequestParam.ParamKV;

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
 * 管理httpclient
 *
 */
public class HttpManager {

    /**
     * Log tag shared by the url, response body and progress lines.
     */
    private final static String TAG = "tag_http";

    private static HttpManager instance;

    /**
     * Null until init runs; every request method dereferences it, so calling one before init
     * throws a NullPointerException.
     */
    private static OkHttpClient client; // okhttp client

    /**
     * Static, so cookies are shared by every instance and survive a new instance from getInstance.
     */
    private static PersistentCookieStore cookieStore; // cookie store

    /**
     * Public, so subclasses that override the hooks can be created directly; getInstance uses it
     * too.
     */
    public HttpManager() {

    }

    /**
     * 此处初始化,cofig
     */
    public void init(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The three values are given in milliseconds: 5 s, 15 s and 300 s.
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(300000, TimeUnit.MILLISECONDS);

        // Backed by the private preferences file okhttp_cookie, so cookies outlast the process.
        cookieStore = new PersistentCookieStore(context.getSharedPreferences("okhttp_cookie", Context.MODE_PRIVATE));
        // The jar hands every cookie from a response to the store under that response's url, and
        // asks the store for the list to send with each request.
        builder.cookieJar(new CookieJar() {

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // A null or empty list is ignored, leaving stored cookies as they are.
                if (cookies != null && cookies.size() > 0) {
                    for (Cookie item : cookies) {
                        cookieStore.add(url, item);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookieStore.get(url);
            }
        });

        // Calling init again replaces the static client, and the cookie store, for all later calls
        // on every instance.
        client = builder.build();
    }

    /**
     * Synchronized so concurrent callers get one object; a fresh instance is made whenever client
     * is still null, and the returned object needs init(context) before its first request.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null || client == null)
            instance = new HttpManager();
        return instance;
    }

    /**
     * Hook for subclasses to prepare the request builder.
     */
    protected void prepareRequest(Request.Builder builder) {
    }

    /**
     * Hook for subclasses to preprocess the parameters.
     */
    protected void prepareParams(RequestParam params) {
    }

    /**
     * Appends each parameter as key=value& directly onto api with no separator added first, so api
     * must already end with ? or & for the pairs to form a query.
     */
    private Request buildRequest(String api, RequestParam params) {
        Request.Builder builder = new Request.Builder();
        // The hook sees the builder before the url is set.
        this.prepareRequest(builder);
        // A null argument becomes an empty list so prepareParams always has an object to add to.
        if (params == null) {
            params = new RequestParam();
        }

        if (params != null) {
            // The hook gets the live list, so anything it adds is appended to the url.
            this.prepareParams(params);
            for (ParamKV param : params.getParams()) {
                api += param.getKey() + "=" + encodeValue(param.getValue()) + "&";
            }
            int length = api.length();
            api.substring(0, length - 1);
        }
        builder.get().url(api);
        Log.d(TAG, api);

        return builder.build();
    }

    private static String encodeValue(String value) {
        if (value == null)
            return value;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Simple http get.
     */
    public void get(String api, RequestParam params, final HttpCallback callback) {

        // Made per call so progress goes to this call's callback; it proceeds first, then wraps
        // the response body so each read of it reports readBytes against totalBytes.
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                    @Override
                    public void onProgress(long readBytes, long totalBytes, boolean done) {
                        Log.d(TAG, "download--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(readBytes, totalBytes, done);
                        }
                    }
                })).build();
            }
        };

        // newBuilder keeps the shared client's cookie jar and settings, and the derived client is
        // built with this call's interceptor only, leaving the shared client untouched.
        OkHttpClient httpClient = client.newBuilder().addNetworkInterceptor(interceptor).build();

        // enqueue runs the callbacks below on OkHttp's background threads, not the Android main
        // thread, so UI work inside HttpCallback must be posted back.
        httpClient.newCall(this.buildRequest(api, params)).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString(), e);
                if (callback != null)
                    callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the whole body here drives the download progress callbacks before
                // onSuccess; any HTTP status lands in onSuccess, and only transport errors reach
                // onFailure.
                String resp = response.body().string();
                Log.d(TAG, resp);
                if (callback != null)
                    callback.onSuccess(resp);
            }
        });
    }

    /**
     * 同步请求.
     */
    public Response getSync(String api, RequestParam params, final HttpCallback callback) {
        // Blocks the calling thread. Download progress fires only as the caller reads the returned
        // body, which the caller must also close.
        try {
            Interceptor interceptor = new Interceptor() {

                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
                        @Override
                        public void onProgress(long readBytes, long totalBytes, boolean done) {
                            Log.d(TAG, "download--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                            if (callback != null) {
                                callback.onDownloadProgress(readBytes, totalBytes, done);
                            }
                        }
                    })).build();
                }
            };

            OkHttpClient httpClient = client.newBuilder().addNetworkInterceptor(interceptor).build();

            return httpClient.newCall(this.buildRequest(api, params)).execute();

        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }
        // On an IOException the callback's onFailure is not called; a null return is the only
        // signal.
        return null;
    }

    /**
     * Builds the upload request; the logged url carries the parameters, the requested url does not.
     */
    private Request buildUploadRequest(String api, RequestParam params, ProgressListener listener) {
        Request.Builder builder = new Request.Builder();
        this.prepareRequest(builder);

        if (params == null) {
            params = new RequestParam();
        }
        if (params != null) {
            this.prepareParams(params);
            // Set once a multipart body has been built; while false an empty form body is sent
            // instead.
            boolean util = false;
            ArrayList<ParamKV> vals = params.getParams();
            // With no parameters, including a null argument, the request carries an empty form
            // body.
            if (vals.size() > 0) {
                String logApi = api;
                MultipartBody.Builder partBuilder = new MultipartBody.Builder();
                partBuilder.setType(MultipartBody.FORM); // 设置
                for (ParamKV param : vals) {
                    // String pairs become plain form fields.
                    if (param.getTag() == ParamKV.STRING) {
                        partBuilder.addFormDataPart(param.getKey(), param.getValue());
                        logApi += param.getKey() + "=" + param.getValue() + "&";
                        continue;
                    }

                    // File pairs become file parts named after the file, created with a null
                    // content type.
                    if (param.getTag() == ParamKV.FILE) {
                        partBuilder.addFormDataPart(param.getKey(), param.getFile().getName(),
                                RequestBody.create(null, param.getFile()));
                        logApi += param.getKey() + "=" + param.getFile().getName() + "&";
                    }
                }

                util = true;
                // The multipart body is wrapped in ProgressRequestBody so the listener sees bytes
                // as they are written, and the builder gets the api as passed in, before it is
                // replaced by the logging form.
                builder.post(new ProgressRequestBody(partBuilder.build(), listener)).url(api);
                api = logApi;
            }
            if (!util) {
                FormBody.Builder mbuilder = new FormBody.Builder();
                builder.post(new ProgressRequestBody(mbuilder.build(), listener)).url(api);
            }
        } else {
            FormBody.Builder mbuilder = new FormBody.Builder();
            builder.post(new ProgressRequestBody(mbuilder.build(), listener)).url(api);
        }
        Log.d(TAG, api);

        return builder.build();
    }

    public void upload(String api, RequestParam params, final HttpCallback callback) {
        // Uses the shared client directly, with no response interceptor, so only upload progress
        // reaches the callback.
        client.newCall(
                this.buildUploadRequest(api, params, new ProgressListener() {

                    @Override
                    public void onProgress(long readBytes, long totalBytes, boolean done) {
                        Log.d(TAG, "upload--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                        if (callback != null)
                            callback.onUploadProgress(readBytes, totalBytes, done);
                    }
                })).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, e.toString(), e);
                        if (callback != null)
                            callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // As with get, every HTTP status is passed to onSuccess with the body
                        // text.
                        String resp = response.body().string();
                        Log.d(TAG, resp);
                        if (callback != null)
                            callback.onSuccess(resp);
                    }
                });
    }

    /**
     * 同步请求.
     */
    public Response uploadSync(String api, RequestParam params, final HttpCallback callback) {

        try {
            // Blocks the calling thread and returns the unread response, which the caller must
            // close; an IOException is logged and yields null without onFailure.
            return client.newCall(
                    this.buildUploadRequest(api, params, new ProgressListener() {

                        @Override
                        public void onProgress(long readBytes, long totalBytes, boolean done) {
                            Log.d(TAG, "upload--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                            if (callback != null)
                                callback.onUploadProgress(readBytes, totalBytes, done);
                        }
                    })).execute();
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * Download file.
     * 
     * @param api the download url
     * @param outPath the output file path
     */
    public void downloadFile(String api, final String outPath, final HttpCallback callback) {
        // Same wrapping as in get, so download progress reports while the body is copied to disk
        // below.
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {

                    @Override
                    public void onProgress(long readBytes, long totalBytes, boolean done) {
                        Log.d(TAG, "loadfile--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(readBytes, totalBytes, done);
                        }
                    }
                })).build();
            }
        };

        OkHttpClient httpClient = client.newBuilder().addNetworkInterceptor(interceptor).build();

        Request.Builder builder = new Request.Builder();
        // No parameters or hooks are applied; api is used exactly as given.
        builder.get().url(api);
        Log.d(TAG, api);

        httpClient.newCall(builder.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString(), e);
                if (callback != null)
                    callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    IOException e = new IOException("Unexpected code " + response.code());
                    Log.e(TAG, e.toString(), e);
                    if (callback != null)
                        callback.onFailure(e);
                    return;
                }
                FileOutputStream fos = null;
                InputStream in = response.body().byteStream();
                try {
                    File outFile = new File(outPath);
                    File fileDir = outFile.getParentFile();
                    // Creates any missing parent directories so the output stream can open.
                    if (!fileDir.exists())
                        fileDir.mkdirs();

                    // Replaces any existing file at outPath.
                    fos = new FileOutputStream(outFile.getPath());
                    int len = 0;
                    // Copies one byte per read until read returns -1 at end of stream; each read
                    // advances the progress listener.
                    while ((len = in.read()) != -1) {
                        fos.write(len);
                    }
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } finally {
                        if (in != null)
                            in.close();
                    }
                }

                Log.d(TAG, "load done");
                if (callback != null)
                    callback.onFileSaved(outPath);
            }
        });
    }

    /**
     * 同步下载文件.
     * 
     * @param api the download url
     * @param outPath the output file path
     */
    public boolean downloadFileSync(String api, final String outPath, final HttpCallback callback) {
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {

                    @Override
                    public void onProgress(long readBytes, long totalBytes, boolean done) {
                        Log.d(TAG, "loadfile--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(readBytes, totalBytes, done);
                        }
                    }
                })).build();
            }
        };

        OkHttpClient httpClient = client.newBuilder().addNetworkInterceptor(interceptor).build();

        Request.Builder builder = new Request.Builder();
        builder.get().url(api);
        Log.d(TAG, api);

        Request request = builder.build();
        FileOutputStream fos = null;
        Response response = null;
        try {
            // Blocks until the response starts; an IOException from the call or the copy, or an
            // error status, lands in the catch below.
            response = httpClient.newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response.code());
            InputStream in = response.body().byteStream();
            File outFile = new File(outPath);
            File fileDir = outFile.getParentFile();
            if (!fileDir.exists())
                fileDir.mkdirs();

            fos = new FileOutputStream(outFile.getPath());
            int len = 0;
            while ((len = in.read()) != -1) {
                fos.write(len);
            }

            if (fos != null)
                fos.close();
            if (in != null)
                in.close();

            Log.d(TAG, "load done");
            if (callback != null)
                callback.onFileSaved(outPath);
            // True only once the whole body has been written and both streams closed.
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            if (callback != null)
                callback.onFailure(e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
            if (response != null)
                response.body().close();
        }
        // False after onFailure has been called with the caught exception.
        return false;
    }

    /**
     * Returns an unstarted call carrying the download-progress interceptor, so the caller chooses
     * enqueue or execute and can cancel it; nothing is logged for results or failures beyond the
     * url.
     */
    public Call newCall(String api, final HttpCallback callback) {
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {

                    @Override
                    public void onProgress(long readBytes, long totalBytes, boolean done) {
                        Log.d(TAG, "loadfile--" + readBytes + "/" + totalBytes + "|isdone=" + done);
                        if (callback != null) {
                            callback.onDownloadProgress(readBytes, totalBytes, done);
                        }
                    }
                })).build();
            }
        };

        OkHttpClient httpClient = client.newBuilder().addNetworkInterceptor(interceptor).build();

        Request.Builder builder = new Request.Builder();
        builder.get().url(api);
        Log.d(TAG, api);

        return httpClient.newCall(builder.build());
    }
}
