/*
 * Runs the app's start-up sequence: it loads channel and host settings, shows a splash image, asks
 * for storage and phone-state permissions, checks for an app update, pulls the server
 * configuration, fetches a welcome image and then opens the welcome screen. Control moves through
 * network callbacks in a fixed chain. A granted permission leads to the update check, which ends
 * either in the update dialog or in queryConfigs, then queryLauncherImg, then nextActivity.
 * Background work reaches the UI thread through EventBus, which delivers BitmapData and
 * VersionData to the two subscriber methods. The bitmap is shared with the loader thread under the
 * activity's own lock. getAppMETADATA must run before any request, because every URL is built from
 * ApiUrls.mainHostResolved.
 */
package com.bratetix.onetwo.module.launcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.module.welcome.AppGuideActivity;
import com.bratetix.onetwo.module.welcome.WelcomImgActivity;
import com.bratetix.onetwo.pojo.launcher.AppUpdate;
import com.bratetix.onetwo.pojo.launcher.Config;
import com.bratetix.onetwo.pojo.launcher.ConfigResponse;
import com.bratetix.onetwo.pojo.launcher.LauncerImgResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.util.AppInfoUtil;
import lib.util.BitmapLoader;
import lib.util.DisplayUtil;
import lib.util.FileCopier;
import lib.util.InstallUtil;
import lib.util.IntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LauncherActivity extends BaseActivity {

    private ImageView iv_launcher;
    /**
     * Returned by checkFirstUse when the stored version code is older than the installed one.
     */
    private boolean isNeedGuide = true;
    private String mLauncherImg;
    /**
     * Working copy of the app configuration, filled first from the channel file or meta-data and
     * then from the server config, and saved through App after each stage.
     */
    private AppConfig mAppConfig;
    /**
     * Counts config requests sent, so that queryConfigs stops retrying once maxCount is reached.
     */
    private int queryConfigCount = 0;
    private UpdateTipDialog mUpDateTip;
    private String mCurrentVersion;
    private boolean isForceUpDate = false;
    private String mApkUrl;
    private String mWebUrl;
    private String mUpdateVersion;
    /**
     * Counts update-check requests sent, with the same limit as queryConfigs.
     */
    private int checkVersionCount = 0;
    /**
     * Shared retry limit: with 2, the counters pass through 0 and 1 while sending, and the call
     * made at 2 closes the activity instead.
     */
    private int maxCount = 2;
    /**
     * Download label, set when a download starts and reused by every progress update.
     */
    private String lodingtxt = "";
    private PermissionTipDialog mRequestPermissionTip;
    private ExecutorService mExecutorService;
    /**
     * Holder for the splash bitmap, shared by the loader thread and onDestroy under the activity
     * lock; null after destroy.
     */
    private BitmapData bitmapData;
    /**
     * Remembered so that onActivityResult can retry the install after the user grants the
     * unknown-sources permission.
     */
    private String mApkPath;
    /**
     * Reused for each update result posted to onChanged.
     */
    private VersionData versionData;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
    }

    /**
     * 在主线程显示图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bmd) {
        if (bmd == null) {
            return;
        }
        Bitmap bitmap = bmd.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            iv_launcher.setImageBitmap(bitmap);
            if (bitmap != null) {
                float screenWidth = DisplayUtil.getDisplayMetrics(this).widthPixels;//屏幕宽
                float screenHeight = DisplayUtil.getDisplayMetrics(this).heightPixels;//屏幕高
                float w_img = bitmap.getWidth();//当前图片宽
                float h_img = bitmap.getHeight();//当前图片高

                // Scales the view to cover the screen on both axes while keeping the image's
                // aspect ratio. With a 1080x1920 screen and a 720x1280 image, h = 1080/720*1280 =
                // 1920, which is not below the screen height, so the view becomes 1080x1920. With
                // a 1000x1000 image, h = 1080 < 1920, so the width becomes 1920/1000*1000 = 1920
                // and the view is 1920x1920, wider than the screen.
                float h = (screenWidth / w_img) * h_img;//宽度填充后的高度
                if (h < screenHeight) {// 需要高度填充
                    float w = (screenHeight / h_img) * w_img;//需要的宽度
                    iv_launcher.getLayoutParams().width = (int) w;
                    iv_launcher.getLayoutParams().height = (int) screenHeight;
                } else {
                    iv_launcher.getLayoutParams().width = (int) screenWidth;
                    iv_launcher.getLayoutParams().height = (int) h;
                }
            }
        }
    }

    /**
     * 版本检查发现更新后，触发弹出窗口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChanged(VersionData vd) {
        if (vd == null) {
            return;
        }
        // An update exists only if the server gave a download or web address; a 200 reply with
        // neither falls through to the config query as if no update were found.
        if (!TextUtils.isEmpty(vd.apkUrl) || !TextUtils.isEmpty(vd.webUrl)) {
            showUpDateTip();
        } else {
            afterCheckVersion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered ahead of super.onCreate, so the subscriber is in place before any
        // creation-time work can post BitmapData or VersionData.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Host settings must be resolved first, because the update check started by the permission
        // request builds its URL from ApiUrls.mainHostResolved.
        getAppMETADATA();
        loadBitmap();
        LauncherActivityPermissions.requestWithCheck(LauncherActivity.this);
    }

    /**
     * 开启一个后台线程获取图片
     */
    private void loadBitmap() {
        // Created lazily, and shut down in onDestroy; a task submitted after shutdown is rejected
        // by the executor.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BitmapData data;
                Bitmap bitmap;
                // Reads and creates the holder under the same lock onDestroy uses, so the task
                // never sees a half-cleared holder.
                synchronized (LauncherActivity.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                    bitmap = data.bitmap;
                }

                // Decodes only when no usable bitmap is cached; the decode happens outside the
                // lock so onDestroy is not blocked by it.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.launcher);
                    synchronized (LauncherActivity.this) {
                        // If onDestroy cleared the holder while decoding, the fresh bitmap has no
                        // owner, so it is recycled here and nothing is posted.
                        if (bitmapData != data) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap = bitmap;
                    }
                }

                // Delivered to onLoadBitmap on the main thread, because views may only be touched
                // there.
                EventBus.getDefault().post(data);
            }
        });
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_launcher = (ImageView) findViewById(R.id.iv_launcher);
    }

    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            // shutdown stops new tasks and shutdownNow then interrupts any loader task still
            // running.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        // Recycling the bitmap and nulling the holder under the lock makes a loader that finishes
        // later recycle its own result instead of storing it.
        synchronized (this) {
            if (bitmapData != null) {
                if (bitmapData.bitmap != null && !bitmapData.bitmap.isRecycled()) {
                    bitmapData.bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        if (mRequestPermissionTip != null) {
            mRequestPermissionTip.release();
        }
        if (mUpDateTip != null) {
            mUpDateTip.release();
        }
        // Unregistered before super.onDestroy so that no later BitmapData or VersionData post
        // reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 读取渠道配置文件中的域名，以及渠道号（配置文件缺失时从META-DATA读取）
     */
    private void getAppMETADATA() {
        // Starts from the saved configuration, so values fetched on an earlier run stay unless
        // replaced below.
        mAppConfig = App.getApp().getAppConfig();
        if (mAppConfig == null) {
            mAppConfig = new AppConfig();
        }
        boolean haveJusi = true;
        try {
            // The bundled channel file holds JSON with HOST and APP_U; a missing file
            // (IOException) or bad JSON sets haveJusi to false, which enables the meta-data
            // fallback.
            InputStream inputStream = LauncherActivity.this.getAssets().open("jusi_qudao.txt");
            String json = FileCopier.readString(inputStream);
            try {
                JSONObject jo = new JSONObject(json);
                String h1 = jo.optString("HOST");
                if (!TextUtils.isEmpty(h1)) {
                    mAppConfig.api_host = h1;
                }
                // The channel code in U is only overwritten when needChangeMeta says the stored
                // one must be replaced.
                if (needChangeMeta()) {
                    String api_track = jo.optString("APP_U");
                    mAppConfig.U = api_track;
                }
                App.getApp().saveAppConfig(mAppConfig);
            } catch (JSONException e) {
                haveJusi = false;
            }

            inputStream.close();
        } catch (IOException e) {
            haveJusi = false;
        }

        // Fallback used only when the channel file could not be read or parsed.
        if (needChangeMeta() && !haveJusi) {
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String api_track = appInfo.metaData.getString("APP_U");
                // Strips the "U_" text, so meta-data "U_1234" is stored as "1234".
                mAppConfig.U = api_track.replace("U_", "");
                App.getApp().saveAppConfig(mAppConfig);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // A host from the channel file or from an earlier saved config replaces the default before
        // initHosts derives the other addresses.
        if (!TextUtils.isEmpty(mAppConfig.api_host)) {
            ApiUrls.mainHostResolved = mAppConfig.api_host;
        }
        ApiUrls.initHosts();
    }

    private boolean needChangeMeta() {
        // U must be replaced when empty; for one specific package a stored "100" also counts as
        // needing replacement.
        boolean needChange = TextUtils.isEmpty(mAppConfig.U);
        if ("com.bratetix.tiedan".equals(getPackageName())) {
            if ("100".equals(mAppConfig.U)) {
                needChange = true;
            }
        }
        return needChange;
    }

    /**
     * 权限请求成功
     */
    @NeedsPermission(value = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    public void onPermissionOK() {
        checkVersonUpdate();
    }

    /**
     * 显示申请权限的原因
     */
    @OnShowRationale(value = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    public void showPermissionTip(final PermissionRequest request) {
        // The dialog is built once; its confirm and cancel actions are bound to the request passed
        // on that first call.
        if (mRequestPermissionTip == null) {
            mRequestPermissionTip = new PermissionTipDialog(this);
            mRequestPermissionTip.setCallback(new PermissionTipCallback() {
                @Override
                public void onConfirm() {
                    // proceed asks the system for the permissions, while cancel ends in
                    // onPermissionRefuse, which exits the app.
                    request.proceed();
                }

                @Override
                public void onCancel() {
                    request.cancel();
                }
            });
        }
        mRequestPermissionTip.show();
    }


    /**
     * 拒绝权限
     */
    @OnPermissionDenied(value = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    public void onPermissionRefuse() {
        Toast.makeText(this, getResources().getString(R.string.Launcher_tip_1), Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        // Exits one second later so that the toast is visible before the app closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getApp().exitApplication(false);
            }
        }, 1000);
    }

    /**
     * 禁止了再次询问
     */
    @OnNeverAskAgain(value = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    public void onPermissionNeverAsk() {
        Toast.makeText(this, getResources().getString(R.string.Launcher_tip_1), Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getApp().exitApplication(false);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Routes the result to the helper, which calls onPermissionOK, onPermissionRefuse or
        // onPermissionNeverAsk.
        LauncherActivityPermissions.handleResult(LauncherActivity.this, requestCode, grantResults);
    }

    /**
     * 第一次使用
     */
    private boolean checkFirstUse() {
        // Stores the last seen version code under "version" in the "version" preferences file.
        SharedPreferences preferences = getSharedPreferences("version", Context.MODE_PRIVATE);

        int oldV = preferences.getInt("version", 0);
        int current = AppInfoUtil.getVersionCode(this);

        // No stored code means first run. The current code is saved and true is returned.
        if (oldV == 0) {// 第一次运行
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("version", current);
            editor.commit();
            return true;
        } else {
            // For example, stored 5 and installed 6: 6 is written and isNeedGuide is returned. An
            // equal or lower code returns false without writing.
            if (current > oldV) {// 版本有更新
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("version", current);
                editor.commit();
                return isNeedGuide;
            }
            return false;
        }
    }

    private void queryConfigs() {
        // Gives up after maxCount requests, shows a tip and finishes instead of retrying again.
        if (queryConfigCount >= maxCount) {
            showToastShort(getResources().getString(R.string.Launcher_tip_2));
            finish();
            return;
        }
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/config?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // Any network failure retries through the same method, and the counter bounds the
                // retries.
                queryConfigs();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ConfigResponse cr = new Gson().fromJson(response, ConfigResponse.class);
                    if (cr.getApi_code().equals("200")) {
                        Config config = cr.config;
                        mAppConfig.chongzhi_bili = config.RMB_XNB;
                        mAppConfig.balance_name = config.money_name;
                        mAppConfig.point_name = config.money_name2;
                        mAppConfig.need_person_verify = "1".equals(config.person_verify);
                        mAppConfig.quanfu_hongbao_price = config.quanfu_hongbao_price;
                        mAppConfig.flymsg_price = config.flymsg_price;
                        mAppConfig.announce_price = config.announce_price;
                        mAppConfig.kefu_phone_number = config.phone_number;
                        mAppConfig.upload_file_type = config.upload_file_type;
                        mAppConfig.upload_file_api_address = config.upload_file_api_address;
                        mAppConfig.upload_file_aliyun_access_id = config.upload_file_aliyun_access_id;
                        mAppConfig.upload_file_aliyun_access_key = config.upload_file_aliyun_access_key;
                        mAppConfig.upload_file_aliyun_oss_domain = config.upload_file_aliyun_oss_domain;
                        mAppConfig.upload_file_aliyun_oss_name = config.upload_file_aliyun_oss_name;
                        mAppConfig.default_kaibo_title = config.kaibo_title;
                        mAppConfig.room_share_address = config.room_share_address;
                        mAppConfig.zww_express_explain = config.zww_express_explain;
                        mAppConfig.zww_express_contact = config.zww_express_contact;
                        mAppConfig.zww_express_duihuan_tip = config.zww_express_duihuan_tip;
                        mAppConfig.zww_express_money = config.zww_express_money;
                        mAppConfig.new_user_reward = config.new_user_reward;
                        mAppConfig.pay_month = config.pay_month;
                        mAppConfig.pay_week = config.pay_week;
                        mAppConfig.music_url = config.music_url;
                        mAppConfig.chat_add = config.chat_add;
                        try {
                            // A missing or non-numeric count becomes 0 instead of ending the whole
                            // config update.
                            mAppConfig.zww_express_wwcount = Integer.valueOf(config.zww_express_wwcount);
                        } catch (Exception e) {
                            mAppConfig.zww_express_wwcount = 0;
                        }
                        // An empty company name falls back to the app's own string resource.
                        if (TextUtils.isEmpty(config.company_name)) {
                            config.company_name = getResources().getString(R.string.About_txt_6);
                        }
                        mAppConfig.company_name = config.company_name;

                        // Host fields are replaced only when the server sends a value, so the
                        // earlier hosts stay otherwise.
                        if (!TextUtils.isEmpty(config.cdn_domain)) {
                            mAppConfig.img_host = config.cdn_domain;
                        }
                        if (!TextUtils.isEmpty(config.chat_address)) {
                            mAppConfig.websocket_host = config.chat_address;
                        }
                        if (!TextUtils.isEmpty(config.im_domain)) {
                            mAppConfig.im_host = config.im_domain;
                        }
                        if (!TextUtils.isEmpty(config.userlist_domain)) {
                            mAppConfig.list_host = config.userlist_domain;
                        }

                        // Only a reply with api_code "200" is saved. Any parse error is swallowed,
                        // and the check below then decides between a retry and moving on.
                        App.getApp().saveAppConfig(mAppConfig);
                        App.getApp().saveLevels(cr.data);
                    }
                } catch (Exception e) {
                }
                // A retry happens only while App still has no saved configuration. Otherwise the
                // flow moves on, even if this reply was not 200.
                if (App.getApp().getAppConfig() == null) {
                    queryConfigs();
                } else {
                    afterQueryConfig();
                }
            }
        });
        // Incremented after getAsync returns, so the count already includes this request when its
        // callback later calls queryConfigs again.
        queryConfigCount++;
    }

    private void afterQueryConfig() {
        // Recomputed because the config reply may have replaced the image, websocket, IM or list
        // hosts.
        ApiUrls.initHosts();
        queryLauncherImg();
    }

    private void queryLauncherImg() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // Sends the screen size so the server can pick a fitting image.
        param.addParam("width", String.valueOf(DisplayUtil.getDisplayMetrics(this).widthPixels));
        param.addParam("height", String.valueOf(DisplayUtil.getScreenHeight(this)));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/ios_welcome?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                nextActivity();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    LauncerImgResponse cr = new Gson().fromJson(response, LauncerImgResponse.class);
                    if (cr.getApi_code().equals("200")) {
                        ArrayList<String> data = cr.data;
                        // Only the first returned image address is kept. If the request fails or
                        // returns nothing, mLauncherImg stays unset and the welcome screen opens
                        // without one.
                        if (data != null && data.size() != 0) {
                            mLauncherImg = data.get(0);
                        }
                    }
                } catch (Exception e) {
                }
                // Both callbacks end in nextActivity, so a failed image request never blocks
                // start-up.
                nextActivity();
            }
        });
    }

    private void nextActivity() {
        // Records the installed version code in preferences before leaving for the welcome screen.
        checkFirstUse();
        toWelcom();
    }

    private void checkVersonUpdate() {
        // Same cap as queryConfigs: once maxCount checks are sent, the next call shows a tip and
        // finishes.
        if (checkVersionCount >= maxCount) {
            showToastShort(getResources().getString(R.string.Launcher_tip_2));
            finish();
            return;
        }

        try {
            // Keeps the text before the first "_", so a version name "2.3.1_x" is sent as "2.3.1".
            mCurrentVersion = AppInfoUtil.getVersionName(this).split("_")[0];

            // 删除老版本Apk
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clears stored packages in the background. A file such as "2.3.1.apk" is
                    // compared with the current version by its name without ".apk", and is deleted
                    // when compareVersion gives 1 or 0.
                    File dir = new File(StoragePaths.apkDir);
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (files == null) {
                            return;
                        }
                        for (File file : files) {
                            if (file.getName().contains(".apk")) {
                                String fn = file.getName().replace(".apk", "");
                                int s = AppInfoUtil.compareVersion(mCurrentVersion, fn);
                                if (s == 1 || s == 0) {// 版本号大，删除
                                    FileCopier.deleteFile(file);
                                }
                            }
                        }
                    }
                }
            }).start();

            HttpClient.ActionParam param = new HttpClient.ActionParam();
            param.setAction("app_update");
            param.addParam("platform", "android");
            param.addParam("version", mCurrentVersion);
            // A failure retries, and a reply with code "200" posts VersionData to onChanged. Any
            // other reply, or a parse error, continues to the config query.
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "zww/action.php?", param, new HttpCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    checkVersonUpdate();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        AppUpdate cr = new Gson().fromJson(response, AppUpdate.class);
                        if (cr.getCode().equals("200")) {
                            mApkUrl = cr.url;
                            mWebUrl = cr.getWebUrl();
                            mUpdateVersion = cr.version;
                            // Only set to true, never reset, so a forced result stays forced for
                            // the rest of this activity.
                            if ("1".equals(cr.version_must)) {// 版本强更
                                isForceUpDate = true;
                            }
                            if (versionData == null) {
                                versionData = new VersionData();
                            }
                            versionData.force = isForceUpDate;
                            versionData.apkUrl = mApkUrl;
                            versionData.webUrl = mWebUrl;
                            versionData.upversion = mUpdateVersion;
                            // Posted rather than handled directly, so the dialog is shown through
                            // a main-thread subscriber.
                            EventBus.getDefault().post(versionData);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    afterCheckVersion();
                }
            });
        } catch (Exception e) {
            // Reached when the version name cannot be read or split; the update check is skipped
            // and the config query runs.
            afterCheckVersion();
        }
        // Counted after the request is issued, so a retry from onFailure sees this attempt already
        // counted.
        checkVersionCount++;
    }

    private void afterCheckVersion() {
        queryConfigs();
    }

    private void showUpDateTip() {
        if (mUpDateTip == null) {
            mUpDateTip = new UpdateTipDialog(this);
            // Set once when the dialog is built, so the force flag at first display decides
            // whether the skip option is hidden.
            mUpDateTip.setSkipHidden(isForceUpDate);
            mUpDateTip.setListener(new UpdateTipCallback() {

                @Override
                public void onGoClick() {
                    // Opens the web page but leaves the dialog up, so the user can still choose
                    // another action.
                    if (!TextUtils.isEmpty(mWebUrl)) {
                        openURL();
                    }
                }

                @Override
                public void onDownloadClick() {
                    // Dismisses the dialog only when there is a package address to download.
                    if (!TextUtils.isEmpty(mApkUrl)) {
                        mUpDateTip.dismiss();
                        downLoadApk();
                    }
                }

                @Override
                public void onCancel() {
                    // Skipping continues start-up with the config query.
                    mUpDateTip.dismiss();
                    afterCheckVersion();
                }
            });
        }
        mUpDateTip.show();
    }

    private void openURL() {
        startActivity(IntentUtil.getOpenUrlIntent(mWebUrl));
    }

    private void downLoadApk() {
        lodingtxt = getResources().getString(R.string.Launcher_tip_3);
        // The file is named after the offered version, for example apkDir + "3.0.0.apk".
        String path = StoragePaths.apkDir + mUpdateVersion + ".apk";
        File f = new File(path);
        // A version string that resolves outside the package folder, such as one containing "../",
        // is refused with the network error tip.
        if (!isInApkDir(f)) {
            showToastShort(getResources().getString(R.string.Tip_Net_E));
            return;
        }
        if (f.exists()) {
            // An existing file counts as complete only if its version was marked in preferences
            // after a finished save. Otherwise it is deleted and downloaded again.
            if (isVersionLoaded(mUpdateVersion)) {
                installAPK(f.getPath());
                return;
            }
            f.delete();
        }
        // The channel code U is appended to the download address after "_".
        HttpClient.getInstance().downloadAsync(mApkUrl + "_" + App.getApp().getAppConfig().U, path, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissProgressAll();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onDownloadProgress(long current, long count, boolean done) {
                // A total of zero or less means the size is unknown, so only the label is shown.
                if (count <= 0) {
                    showProgress(lodingtxt);
                    return;
                }
                // Percent text cut to at most five characters, so 1 of 3 bytes gives "33.333332"
                // shown as "33.33".
                String progress = String.valueOf(((float) current / (float) count) * 100);
                if (progress.length() > 5) {
                    progress = progress.substring(0, 5);
                }
                showProgress(lodingtxt + " " + progress + "%");
            }

            @Override
            public void onFileSaved(String response) {
                super.onFileSaved(response);
                showProgress(getResources().getString(R.string.Launcher_tip_4));
                // Marks the version as fully downloaded, so a later call installs the file without
                // fetching it again.
                setVersionLoaded(mUpdateVersion);
                dismissProgressAll();
                installAPK(response);
            }
        });
    }

    private boolean isInApkDir(File f) {
        try {
            String base = new File(StoragePaths.apkDir).getCanonicalPath();
            String target = f.getCanonicalPath();
            // Both paths are resolved, and a separator is added to the base before the prefix
            // test, so a sibling folder whose name merely starts with the same text does not
            // match.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void installAPK(String path) {
        mApkPath = path;
        // From API level 26 an app needs per-app permission to install packages. Without it the
        // settings screen is opened, and the result comes back to onActivityResult with request
        // code 19.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                InstallUtil.installApk(LauncherActivity.this, path);
            } else {
                //请求安装未知应用来源的权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 19);
            }
        } else {
            InstallUtil.installApk(LauncherActivity.this, path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen may return without RESULT_OK, so for code 19 the permission itself
        // is checked again before retrying the install. Any other unsuccessful result shows the
        // install error tip.
        if (resultCode == RESULT_OK || (requestCode == 19 && Build.VERSION.SDK_INT >= 26
                && getPackageManager().canRequestPackageInstalls())) {
            switch (requestCode) {
                case 19:
                    installAPK(mApkPath);
                    break;
            }
        } else {
            showToastLong(getResources().getString(R.string.Tip_INSTALLAPK_E));
        }
    }

    private void setVersionLoaded(String uv) {
        SharedPreferences preferences = getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("loadversion", uv);
        editor.commit();
    }

    private boolean isVersionLoaded(String uv) {
        SharedPreferences preferences = getSharedPreferences("version", Context.MODE_PRIVATE);
        String loadversion = preferences.getString("loadversion", "");
        if (loadversion.equals(uv)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back on this screen exits the app instead of just closing the activity.
        App.getApp().exitApplication(false);
    }

    private void toWelcom() {
        Intent intent = new Intent();
        // Passes the chosen welcome image address, which may be null, to the next screen.
        intent.putExtra("picpath", mLauncherImg);
        WelcomImgActivity.startFrom(this, intent);
        // Finished so that back from the welcome screen does not return here.
        finish();
    }


    private void toGuide() {
        Intent intent = new Intent();
        intent.putExtra("picpath", mLauncherImg);
        AppGuideActivity.startFrom(this, intent);
        finish();
    }
}
