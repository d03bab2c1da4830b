/*
 * Runs the About screen, which shows the app version and company name, opens two help pages in
 * WebActivity, and can check for an update on request. Every outcome of an update check posts a
 * VersionData over EventBus to onChanged. onChanged hides the progress indicator and shows the
 * update dialog when the server returned a package URL or a web URL. From the dialog, downLoadApk
 * fetches or reuses the package, and installAPK hands it to the installer. On API 26+ it first
 * goes to the unknown-sources settings screen when needed and resumes in onActivityResult. The
 * fields mApkUrl, mWebUrl, mUpdateVersion and isForceUpDate carry the check's result between these
 * steps.
 */
package com.bratetix.onetwo.module.setting.about;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.launcher.UpdateTipCallback;
import com.bratetix.onetwo.module.launcher.UpdateTipDialog;
import com.bratetix.onetwo.pojo.launcher.AppUpdate;
import com.bratetix.onetwo.widget.activity.WebActivity;

import java.io.File;

import lib.okhttp.simple.HttpCallback;
import lib.util.AppInfoUtil;
import lib.util.FileCopier;
import lib.util.InstallUtil;
import lib.util.IntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements View.OnTouchListener {


    private ImageView iv_back;
    private ImageView iv_logo;
    private TextView tv_company;
    private TextView tv_version;

    private LinearLayout updateLL;
    private LinearLayout tiaokuanLL;
    private LinearLayout lianxiLL;


    private UpdateTipDialog mUpDateTip;
    /**
     * The version name up to its first underscore, so "2.3.1_beta" becomes "2.3.1". It is sent to
     * the server and used to prune saved packages.
     */
    private String mCurrentVersion;
    /**
     * Package URL from the last successful check. When it is empty, the dialog's download button
     * does nothing.
     */
    private String mApkUrl;
    private String mWebUrl;
    /**
     * Version reported by the server. It names the saved file (apkDir + version + ".apk") and the
     * downloaded-version marker in preferences.
     */
    private String mUpdateVersion;
    /**
     * Counts logo presses for the life of the activity and is never reset, so only the twentieth
     * press can trigger the switch in onTouch.
     */
    private int downCount = 0;// 控制点击logo次数，调试包(debuggable)中可以控制跳过人脸识别

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so VersionData posts from update
        // callbacks reach onChanged while the screen exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showVersion();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        iv_logo = findViewById(R.id.iv_logo);
        tv_version = findViewById(R.id.tv_version);
        tv_company = findViewById(R.id.tv_company);
        tiaokuanLL = findViewById(R.id.tiaokuanLL);
        updateLL = findViewById(R.id.updateLL);
        lianxiLL = findViewById(R.id.lianxiLL);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_company.setText(App.getApp().getAppConfig().company_name);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        updateLL.setOnClickListener(this);
        tiaokuanLL.setOnClickListener(this);
        lianxiLL.setOnClickListener(this);
        iv_logo.setOnTouchListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.updateLL:
                checkVersonUpdate();
                break;
            case R.id.tiaokuanLL:
                Intent termsIntent = new Intent();
                // The terms and contact pages share one help endpoint and differ only in the
                // userid query value: 4 here and 6 below. The full URL and a title are passed as
                // extras.
                termsIntent.putExtra("url", ApiUrls.mainHostResolved + "iumobile_beibei/apis/help_page.php?userid=4&type=new");
                termsIntent.putExtra("title", getResources().getString(R.string.About_txt_3));
                WebActivity.startFrom(AboutActivity.this, termsIntent);
                break;
            case R.id.lianxiLL:
                Intent contactIntent = new Intent();
                contactIntent.putExtra("url", ApiUrls.mainHostResolved + "iumobile_beibei/apis/help_page.php?userid=6&type=new");
                contactIntent.putExtra("title", getResources().getString(R.string.About_txt_4));
                WebActivity.startFrom(AboutActivity.this, contactIntent);
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.iv_logo:
                // Only ACTION_DOWN is counted, so each press adds exactly one, however the finger
                // moves or lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downCount++;

                    // The flag is cleared only on exactly the twentieth press, and only when the
                    // installed build has FLAG_DEBUGGABLE set. The change is to the in-memory app
                    // config.
                    if (downCount == 20 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {// 累计点击设置系点击次数
                        App.getApp().getAppConfig().need_person_verify = false;//人物识别关闭
                    }

                }
                break;

        }
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showVersion() {// 显示版本号
        // split("_")[0] keeps the whole name when it has no underscore.
        mCurrentVersion = AppInfoUtil.getVersionName(this).split("_")[0];
        tv_version.setText(mCurrentVersion);
    }

    /**
     * Only ever set to true, so once a check reports a mandatory update it stays set for this
     * activity.
     */
    private boolean isForceUpDate = false;
    private String mApkPath;
    /**
     * Replaced at each check. The URLs it holds when posted decide whether the dialog appears.
     */
    private VersionData versionData = new VersionData();

    private void checkVersonUpdate() {
        // Every path below posts versionData, including failures and a thrown exception. That post
        // is what makes onChanged dismiss this progress indicator.
        showProgress();
        versionData = new VersionData();
        try {
            mCurrentVersion = AppInfoUtil.getVersionName(AboutActivity.this).split("_")[0];
            //检查是否有安装包，有的话删除
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on its own thread alongside the request. It deletes each .apk in apkDir
                    // whose name, minus ".apk", compares as 0 or 1 against the running version.
                    File dF = new File(StoragePaths.apkDir);
                    if (dF.exists()) {
                        File[] files = dF.listFiles();
                        // listFiles returns null when the directory cannot be read, so the cleanup
                        // simply stops.
                        if (files == null) {
                            return;
                        }
                        for (File f : files) {
                            if (f.getName().contains(".apk")) {
                                String versionName = f.getName().replace(".apk", "");
                                int i = AppInfoUtil.compareVersion(mCurrentVersion, versionName);
                                if (i == 1 || i == 0)// 有过小板本的安装包,需删除
                                {
                                    FileCopier.deleteFile(f);
                                }
                            }
                        }
                    }
                }
            }).start();
            HttpClient.ActionParam baseParam = new HttpClient.ActionParam();
            baseParam.setAction("app_update");
            baseParam.addParam("platform", "android");
            baseParam.addParam("version", mCurrentVersion);
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "zww/action.php?", baseParam, new HttpCallback() {
                @Override
                public void onFailure(Throwable exception) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                    EventBus.getDefault().post(versionData);
                }

                @Override
                public void onSuccess(String responseInfo) {

                    try {
                        AppUpdate result = new Gson().fromJson(responseInfo, AppUpdate.class);
                        if (result.getCode().equals("200")) {
                            mApkUrl = result.url;
                            mWebUrl = result.getWebUrl();
                            mUpdateVersion = result.version;

                            // A version_must of "1" marks the update as mandatory, which later
                            // hides the dialog's skip option.
                            if ("1".equals(result.version_must)) {
                                isForceUpDate = true;
                            }
                            if (versionData == null) {
                                versionData = new VersionData();
                            }
                            versionData.force = isForceUpDate;
                            versionData.apkUrl = mApkUrl;
                            versionData.webUrl = mWebUrl;
                            versionData.upversion = mUpdateVersion;

                        } else {
                            showToastShort(getResources().getString(R.string.About_tip_2));
                        }
                    } catch (Exception e) {
                        showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    }
                    // Also posted after a non-200 code or a parse failure. In those cases its URLs
                    // stay empty, so onChanged only hides the progress indicator.
                    EventBus.getDefault().post(versionData);
                }
            });
        } catch (Exception e) {
            showToastShort(getResources().getString(R.string.About_tip_1));
            EventBus.getDefault().post(versionData);
        }
    }

    /**
     * Delivered on the main thread whatever thread posted it, because it touches the progress
     * indicator and the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChanged(VersionData data) {
        dismissProgress();
        if (data == null) {
            return;
        }
        // Either URL is enough to show the dialog. With both empty, the check ends after its toast
        // without a dialog.
        if (!TextUtils.isEmpty(data.apkUrl) || !TextUtils.isEmpty(data.webUrl)) {
            showUpDateTip();
        }
    }

    private void showUpDateTip() {
        // The dialog is built and configured once, on first show, and then reused. Its callbacks
        // read mWebUrl and mApkUrl at click time, so they see the latest check's values.
        if (mUpDateTip == null) {
            mUpDateTip = new UpdateTipDialog(this);
            mUpDateTip.setSkipHidden(isForceUpDate);
            mUpDateTip.setListener(new UpdateTipCallback() {
                @Override
                public void onGoClick() {
                    // Opening the web page leaves the dialog showing, unlike the download button,
                    // which dismisses it first.
                    if (!TextUtils.isEmpty(mWebUrl)) {
                        openURL();
                    }
                }

                @Override
                public void onDownloadClick() {
                    if (!TextUtils.isEmpty(mApkUrl)) {
                        mUpDateTip.dismiss();
                        downLoadApk();
                    }
                }

                @Override
                public void onCancel() {
                    mUpDateTip.dismiss();
                }
            });
        }
        mUpDateTip.show();
    }

    private void openURL() {
        Intent intent = IntentUtil.getOpenUrlIntent(mWebUrl);
        startActivity(intent);
    }

    private String lodingtxt = "";

    private void downLoadApk() {
        {

            lodingtxt = getResources().getString(R.string.Launcher_tip_3);

            // A file already at this path is reused only if preferences record this version as
            // fully downloaded. Otherwise it is treated as partial and deleted before downloading
            // again.
            final String fileSavePath = StoragePaths.apkDir + mUpdateVersion + ".apk";
            File f = new File(fileSavePath);
            if (f.exists()) {
                if (isVersionLoaded(mUpdateVersion)) {
                    installAPK(f.getPath());
                    return;
                } else {
                    f.delete();
                }
            }
            // The download URL is the package URL with "_" and the config value U appended.
            HttpClient.getInstance().downloadAsync(mApkUrl + "_" + App.getApp().getAppConfig().U, fileSavePath, new HttpCallback() {
                @Override
                public void onFailure(Throwable exception) {
                    super.onFailure(exception);
                    dismissProgressAll();
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }

                @Override
                public void onDownloadProgress(long loadedSize, long allSize, boolean loading) {
                    // An allSize of zero or less means the total is unknown, so only the text is
                    // shown, without a percentage.
                    if (allSize <= 0) {
                        showProgress(lodingtxt);
                        return;
                    }
                    // The percentage is cut to five characters. A third of the file gives
                    // 33.333332, shown as "33.33"; 100.0 stays "100.0".
                    float f = (float) loadedSize / allSize * 100f;

                    String p = String.valueOf(f);
                    if (p.length() > 5) {
                        p = p.substring(0, 5);
                    }

                    showProgress(lodingtxt + " " + p + "%");
                }

                @Override
                public void onFileSaved(String s) {
                    super.onFileSaved(s);
                    showProgress(getResources().getString(R.string.Launcher_tip_4));
                    // The version is marked complete only after the file is saved, so an
                    // interrupted download is deleted and fetched again next time.
                    setVersionLoaded(mUpdateVersion);
                    dismissProgressAll();
                    installAPK(s);
                }
            });
        }
    }

    private void installAPK(String s) {
        // Kept so onActivityResult can retry the same file after the permission screen returns.
        mApkPath = s;
        // From API 26 the app needs the unknown-sources permission. Without it, the user is sent
        // to that settings page with request code 19.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                //请求安装未知应用来源的权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(i, 19);
            } else {
                InstallUtil.installApk(this, s);
            }
        } else {
            InstallUtil.installApk(this, s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 19 the install resumes when the permission is now granted, even if the
        // settings screen returned a non-OK result. Any other non-OK result shows the install
        // error toast.
        if (resultCode == RESULT_OK || (requestCode == 19 && Build.VERSION.SDK_INT >= 26 && getPackageManager().canRequestPackageInstalls())) {
            switch (requestCode) {
                case 19:
                    installAPK(mApkPath);
                    break;
            }
        } else {
            showToastLong(getResources().getString(R.string.Tip_INSTALLAPK_E));
        }
    }

    private void setVersionLoaded(String ver) {
        SharedPreferences sharedPreferences = getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loadversion", ver);
        // commit writes synchronously, so the marker is stored before installation starts.
        editor.commit();
    }

    private boolean isVersionLoaded(String mUpdateVersion) {
        SharedPreferences sharedPreferences = getSharedPreferences("version", Context.MODE_PRIVATE);
        String loadversion = sharedPreferences.getString("loadversion", "");
        // Returns true only when the stored marker equals the given version exactly.
        if (loadversion.equals(mUpdateVersion)) {
            return true;
        }
        return false;
    }

}
