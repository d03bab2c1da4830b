/*
 * Shows a game-selection web page in a Tencent SDK WebView and turns the page's navigation to URLs
 * containing "jscall_" tokens into native actions that start a live room. On each resume, a real
 * start runs the ban and identity checks and then asks for location. Any other start opens
 * Home1Activity and decodes a background bitmap on a worker thread. EventBus carries location
 * fixes to onLocationChanged, which reloads the page with the new city, and carries the decoded
 * bitmap back to onLoadBitmap on the main thread. Requests for page files under the game path are
 * served from a local web directory, downloading and copying any missing file first. Permission
 * handling goes through WebStartShowPermissions and ends in skipToPlay, which launches
 * PlayLiveActivity.
 */
package com.bratetix.onetwo.module.room;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.home.Home1Activity;
import com.bratetix.onetwo.module.identity.IdentingActivity;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.main.AppSessionManager;
import com.bratetix.onetwo.module.room.extra.VerifyStartShowTipDialog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.BitmapLoader;
import lib.util.FileCopier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission callbacks below are public because WebStartShowPermissions, a separate class,
 * calls them directly.
 */
@RuntimePermissions
public class WebStartShowActivity extends BaseActivity {
    private WebView webView;
    private ImageView iv_bg;
    /**
     * Holder shared between the decode task and the main thread. onDestroy recycles its bitmap and
     * drops it.
     */
    private BitmapData bitmapData;
    /**
     * Snapshot of mCity taken before each location event, used only to decide whether the page
     * must reload.
     */
    private String defaultCity;
    /**
     * City appended to the start URL and passed to PlayLiveActivity. It starts as the app's stored
     * location, or the "locating" string when that is empty.
     */
    private String mCity;
    private String mGameId;
    /**
     * Room password sent to PlayLiveActivity. It stays "0" only until a jscall URL sets it; the
     * live-room variants set "" or their suffix.
     */
    private String mPwd = "0";
    /**
     * Only a jscall_createRoom_ URL changes this; every other route keeps the last value.
     */
    private boolean mEnableLocation = true;
    private ExecutorService mExecutorService;
    private VerifyStartShowTipDialog mVerifyStartShowTip;

    /**
     * Last URL loaded, sent as the Referer on the next in-page navigation.
     */
    private String url;
    /**
     * The exact URL excluded from local-file interception in shouldInterceptRequest.
     */
    private String startUrl;
    /**
     * Created once and reused, so repeated calls to skipToPlay overwrite the same extras.
     */
    private Intent nextIntent;

    private boolean isRealStart = false;// 是否直接进入开播流程

    private Map<String, String> extraHeaders = new HashMap<>();
    /**
     * Prefix stripped from requested URLs to map them onto StoragePaths.webDir.
     */
    private String gamePath = ApiUrls.mainHostResolved + "game/";
    private String gameVersion = "select_game0915/";
    /**
     * mCity is appended right after this. For example, the start URL is gamePath +
     * "select_game0915/?locationName=" + city.
     */
    private String addLocation = "?locationName=";

    /**
     * The flag chooses between the start flow and the Home1Activity path in onResume.
     */
    public static void startFrom(Context context, boolean isRealStart) {
        Intent intent = new Intent(context, WebStartShowActivity.class);
        intent.putExtra("isrealstart", isRealStart);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webstartshow);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // A missing extra reads as true, so an intent without it runs the real start flow.
        isRealStart = intent.getBooleanExtra("isrealstart", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Android delivers a new intent before the following onResume, so the flag here decides
        // what that resume does.
        isRealStart = intent.getBooleanExtra("isrealstart", true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy. The @Subscribe methods receive AMapLocation and
        // BitmapData events only while registered.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWebView();
        // Until onLocationChanged supplies a city, the page loads with either the stored location
        // or the "locating" placeholder.
        mCity = App.getApp().getLocation();
        if (mCity.isEmpty()) {
            mCity = getResources().getString(R.string.Location_ing);
        }
        loadWebUrl();
    }

    /**
     * A location request is made only when checkVerify allows it. A failed check has already shown
     * a toast or the verification dialog.
     */
    private void realStart() {
        if (checkVerify()) {
            WebStartShowPermissions.requestLocationPermission(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the identity screens re-checks verification and
        // asks for location again. The other path opens Home1Activity and re-posts the bitmap each
        // time.
        if (isRealStart) {
            realStart();
        } else {
            Home1Activity.startFrom(this);
            loadBitmap();
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        webView = (WebView) findViewById(R.id.webView);
    }

    /**
     * The pool and holder are created lazily and reused. The task decodes only when there is no
     * bitmap or it was recycled, so a later resume reposts the cached image. The local final copy
     * gives the task its own reference even if onDestroy nulls the field.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        if (bitmapData == null) {
            bitmapData = new BitmapData();
        }
        final BitmapData data = bitmapData;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = data.bitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    Bitmap loadBitmap = BitmapLoader.decodeResource(getResources(), R.drawable.startshow_bg);
                    data.bitmap = loadBitmap;
                }
                // Posted even when nothing was decoded, so onLoadBitmap reapplies the existing
                // image on the main thread.
                EventBus.getDefault().post(data);
            }
        });
    }

    /**
     * Returns true when the URL was a native command, so the WebView does not load it. The checks
     * run in order, and "jscall_createLiveRoom_" must come before "jscall_createLiveRoom" because
     * the longer token contains the shorter. For example, "…jscall_createGameRoom_12_abc" gives
     * game id "12" and password "abc", and "…jscall_createGameRoom_12" gives password "".
     */
    private boolean checkUrlNative(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("jscall_createGameRoom_")) {
            String temp = url.split("jscall_createGameRoom_")[1];
            String[] token = temp.split("_");
            String gameid = token[0];
            String pwd = "";
            try {
                // Without a second field the index throws and the password stays "".
                pwd = token[1];
            } catch (Exception e) {
            }
            mGameId = gameid;
            mPwd = pwd;
            nextActivity();
            return true;
        }
        if (url.contains("jscall_createLiveRoom_")) {
            // Everything after the token is the password. For example,
            // "…jscall_createLiveRoom_888" gives "888" with an empty game id.
            String[] token = url.split("jscall_createLiveRoom_");
            String pwd = "";
            try {
                pwd = token[1];
            } catch (Exception e) {
            }
            mGameId = "";
            mPwd = pwd;
            nextActivity();
            return true;
        }
        if (url.contains("jscall_createLiveRoom")) {
            mGameId = "";
            mPwd = "";
            nextActivity();
            return true;
        }
        // Expects three underscore-separated fields after the token. For example,
        // "…jscall_createRoom_5_0_1" gives game id "5", password "0" and location enabled; any
        // third field other than "1" disables location.
        if (url.contains("jscall_createRoom_")) {
            String temp = url.split("jscall_createRoom_")[1];
            String[] result = temp.split("_");
            String gameid = result[0];
            String pwd = result[1];
            String enablelocation = result[2];

            mGameId = gameid;
            mPwd = pwd;
            mEnableLocation = "1".equals(enablelocation);
            nextActivity();
            return true;
        }
        if (url.contains("jscall_close")) {
            finish();
            return true;
        }

        return false;
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("User-Agent:Android");// 设置用户代理
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        /** when WebView loads content with overview mode */
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(-1);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        webView.setBackgroundColor(0);// 把WebView的背景颜色设置为透明

        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//页内跳转
                // Both branches return true, so the WebView never navigates by itself. Every
                // normal link is reloaded here with extra headers.
                if (checkUrlNative(url)) {
                    return true;
                }
                // Set before url is updated, so the Referer is the page being left.
                extraHeaders.put("Referer", WebStartShowActivity.this.url);
                view.loadUrl(url, extraHeaders);
                WebStartShowActivity.this.url = url;
                return true;
            }

            @Override  //拦截请求并返回缓存的资源
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The start page, which carries the locationName query, always goes to the
                // network.
                if (url.equals(startUrl)) {
                    return super.shouldInterceptRequest(view, url);
                }
                // For example, gamePath + "select_game0915/js/a.js" maps to webDir +
                // "select_game0915/js/a.js".
                String temp = url.replace(gamePath, "");
                File file = new File(StoragePaths.webDir + temp);
                // Rejects a mapped path that resolves outside webDir, for example through "../"
                // segments. Such requests take the normal network path.
                if (!isInsideDir(StoragePaths.webDir, file)) {
                    return super.shouldInterceptRequest(view, url);
                }
                if (file.exists()) {
                    try {
                        return new WebResourceResponse("", "",
                                FileCopier.openInputStream(file));
                    } catch (FileNotFoundException e) {
                    }
                }
                //不存在 就下载到 临时目录中，拷贝到 webDir目录中
                File tempFile = new File(StoragePaths.tempDir + temp);
                // The file is downloaded into tempDir and then copied into webDir. The local copy
                // is served only when the containment check, the download and the copy all
                // succeed; otherwise the default handling loads the URL.
                if (isInsideDir(StoragePaths.tempDir, tempFile)
                        && HttpClient.getInstance().downloadSync(url, tempFile.getAbsolutePath(),null)
                        && FileCopier.copy(tempFile.getAbsolutePath(), file.getAbsolutePath())) {
                    try {
                        return new WebResourceResponse("", "",
                                FileCopier.openInputStream(file));
                    } catch (FileNotFoundException e) {
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added separator
     * keeps "/x/web" from matching "/x/webx/a". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilds the start URL from the current mCity and resets url, so the next Referer starts
     * from this page.
     */
    private void loadWebUrl() {
        startUrl = gamePath + gameVersion + addLocation + mCity;
        url = startUrl;
        webView.loadUrl(startUrl);
    }

    /**
     * Every jscall room command comes here. The media permission check must pass before skipToPlay
     * runs.
     */
    private void nextActivity() {
        WebStartShowPermissions.requestMediaPermission(this);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a decode still running. The task keeps its own reference to the
        // holder.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        if (bitmapData != null) {
            Bitmap bitmap = bitmapData.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmapData = null;
        }
        // Unregistered before super.onDestroy, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Checks run in order. A banned user gets a toast, the activity finishes and the result is
     * false. A verified user passes. If the app config requires verification, the dialog is shown
     * and the result is false. Otherwise the user passes.
     */
    private boolean checkVerify() {
        if (App.getApp().getUserInfo().isNoPlay()) {// 禁播用户
            String str = getResources().getString(R.string.StartShow_tip_3);
            showToastLong(str);
            finish();
            return false;
        }

        if (App.getApp().getUserInfo().isVerified()) { //已认证用户
            return true;
        }

        if (App.getApp().getAppConfig().need_person_verify) {// 需要认证
            showVerifyTip();
            return false;
        }
        return true;
    }

    /**
     * The dialog is built once and reused on later resumes. Confirm opens the status screen for a
     * verified or pending user and the identity form for anyone else; cancel closes this activity.
     */
    private void showVerifyTip() {
        if (mVerifyStartShowTip == null) {
            mVerifyStartShowTip = new VerifyStartShowTipDialog(this);
            mVerifyStartShowTip.setListener(new VerifyStartShowTipDialog.OnVerifyStartShowTipListener() {
                @Override
                public void onConfirm() {
                    if (App.getApp().getUserInfo().isVerified() || App.getApp().getUserInfo().isVerifing()) {// 认证中
                        IdentingActivity.startFrom(WebStartShowActivity.this, null);
                    } else {
                        IdentityActivity.startFrom(WebStartShowActivity.this, null);
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
        mVerifyStartShowTip.show();
    }

    //region 权限申请
    // 定位权限
    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermission() {
        // The fix is expected back as an AMapLocation event in onLocationChanged, which stops
        // location again.
        AppSessionManager.getInstance().startLocation();
    }

    @OnShowRationale(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationPermissionTip(final PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionRefuse() {
    }

    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Location_failure));
    }

    // 麦克风、摄像头
    @NeedsPermission(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void skipToPlay() {
        if (nextIntent == null) {
            nextIntent = new Intent();
        }
        nextIntent.putExtra("gameid", mGameId);
        nextIntent.putExtra("roompwd", mPwd);
        // Only an empty city gets the failure default. The "locating" placeholder is passed on as
        // is if no fix has arrived.
        if (TextUtils.isEmpty(mCity)) {
            mCity = getResources().getString(R.string.Location_failure_default);
        }
        nextIntent.putExtra("cityname", mCity);
        nextIntent.putExtra("enablelocation", mEnableLocation);

        PlayLiveActivity.startFrom(this, nextIntent);
        // Finishes so that going back from PlayLiveActivity does not return to the selection page.
        finish();
    }

    @OnShowRationale(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void showMediaPermissionTip(final PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void onMediaPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @OnNeverAskAgain(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void onMediaPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // WebStartShowPermissions ignores codes other than 16 and 17, so other results only reach
        // super.
        WebStartShowPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(@Nullable AMapLocation aMapLocation) {
        // The page reloads only when the city actually changes. For example, the placeholder
        // becoming a real city triggers a reload, and a repeat of the same city does not. A null
        // event or a nonzero error code gives the failure default. Location is stopped after the
        // first event.
        defaultCity = mCity;
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            mCity = getResources().getString(R.string.Location_failure_default);
        } else {
            mCity = aMapLocation.getCity();
        }
        AppSessionManager.getInstance().stopLocation();
        if (!defaultCity.equals(mCity)) {
            loadWebUrl();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bitmapData) {
        if (bitmapData == null) {
            return;
        }
        Bitmap bitmap = bitmapData.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            iv_bg.setImageBitmap(bitmap);
        }
    }

}
