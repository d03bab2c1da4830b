/*
 * Shows an about screen with the app version, the company name and a list of links fetched from
 * the server, and lets the user check for, download and install an app update. Network callbacks
 * post objects to EventBus, and the main-thread subscribers then refresh the list or open the
 * update dialog. The update path runs from checkVersonUpdate through onChanged(VersionData),
 * showUpDateTip and downLoadApk to installAPK, with the URLs, target version and force flag passed
 * between steps through fields. A SharedPreferences entry records which version finished
 * downloading, so a matching file already on disk is installed without a new download.
 * onActivityResult resumes the install after the unknown-sources permission screen.
 */
package com.bratetix.onetwo.module.setting.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.launcher.UpdateTipCallback;
import com.bratetix.onetwo.module.launcher.UpdateTipDialog;
import com.bratetix.onetwo.pojo.launcher.AppUpdate;
import com.bratetix.onetwo.pojo.setting.AboutDetailResponse;
import com.bratetix.onetwo.pojo.setting.AboutItem;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.util.FileCopier;
import lib.util.AppInfoUtil;
import lib.util.InstallUtil;
import lib.util.IntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class About2Activity extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_logo;
    private TextView tv_version;
    private TextView tv_company;
    private LinearLayout updateLL;

    /**
     * A single instance is posted after every successful list response. It carries no data and
     * only tells the subscriber to refresh the adapter.
     */
    private AboutListData aboutListData = new AboutListData();
    /**
     * Set to true when the server marks an update as required, and never set back to false in this
     * class.
     */
    private boolean isForceUpDate = false;
    /**
     * Holds the installed version name cut at the first "_", so "2.1.0_x" becomes "2.1.0".
     */
    private String mCurrentVersion;
    private String mUpdateVersion;
    private String mApkUrl;
    private String mWebUrl;

    private String mApkPath;
    /**
     * Update-check result posted to EventBus. It is replaced with a fresh instance on each check,
     * so the URLs stay empty unless the latest response succeeded.
     */
    private VersionData versionData = new VersionData();
    private UpdateTipDialog mUpDateTip;
    /**
     * Prefix for the download progress text, filled in when a download starts.
     */
    private String lodingtxt = "";

    private MyRecyclerView rv_item;
    private AboutAdapter mAdapter;
    private ArrayList<AboutItem> mDetails;
    /**
     * Caches click listeners by item id so that rebinding a row reuses its listener instead of
     * creating a new one.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, About2Activity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy is what lets the two @Subscribe
        // onChanged methods receive events.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run before getDetails, because the response callback fills mDetails and
        // the resulting event calls mAdapter.
        showVersion();
        initList();
        getDetails();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        iv_logo = findViewById(R.id.iv_logo);
        tv_version = findViewById(R.id.tv_version);
        tv_company = findViewById(R.id.tv_company);
        updateLL = findViewById(R.id.updateLL);
        rv_item = findViewById(R.id.rv_item);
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
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    private void initList() {
        mDetails = new ArrayList<>();
        mAdapter = new AboutAdapter(this, mDetails);
        rv_item.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_item.setAdapter(mAdapter);
    }

    private void getDetails() {
        // Sends no request parameters. No failure handler is overridden here, so only onSuccess
        // can post the refresh event.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/about_page_list?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    Gson gson = new Gson();
                    AboutDetailResponse response = gson.fromJson(result, AboutDetailResponse.class);
                    // The list is cleared and refilled only for code "200". A null code or a parse
                    // error lands in the empty catch and leaves the current rows as they are.
                    if (response.getCode().equals("200")) {
                        ArrayList<AboutItem> data = response.data;
                        mDetails.clear();
                        if (data != null && data.size() != 0) {
                            mDetails.addAll(data);
                        }
                    }
                } catch (Exception e) {
                }
                // Posted even after a non-200 code or a parse error, so the adapter is notified on
                // every successful HTTP response.
                EventBus.getDefault().post(aboutListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChanged(AboutListData data) {
        mAdapter.notifyDataSetChanged();
    }

    private void showVersion() {
        mCurrentVersion = AppInfoUtil.getVersionName(this);
        // split[0] is the whole string when there is no "_", so a plain "1.4.2" is kept unchanged.
        String[] split = mCurrentVersion.split("_");
        mCurrentVersion = split[0];
        tv_version.setText(mCurrentVersion);
    }

    /**
     * 检测版本
     */
    private void checkVersonUpdate() {
        // Every branch below posts versionData, and the subscriber uses that post to close this
        // progress indicator.
        showProgress();
        versionData = new VersionData();
        try {
            mCurrentVersion = AppInfoUtil.getVersionName(this);
            String[] splitcur = mCurrentVersion.split("_");
            mCurrentVersion = splitcur[0];
            // Runs the cleanup of stale downloads on a background thread, in parallel with the
            // update request below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File appDir = new File(StoragePaths.apkDir);
                    if (appDir.exists()) {
                        File[] files = appDir.listFiles();
                        // listFiles returns null on an I/O error or when the path is not a
                        // directory. In that case the cleanup stops.
                        if (files == null) {
                            return;
                        }
                        for (File f : files) {
                            if (f.getName().contains(".apk")) {
                                // Download files are named after their version, so "2.0.1.apk" is
                                // compared as "2.0.1".
                                String version = f.getName().replace(".apk", "");
                                int result = AppInfoUtil.compareVersion(mCurrentVersion, version);
                                if (result == 1 || result == 0) {//当前版本比下载的版本新，或者是相同版本。则把下载的版本删除；
                                    FileCopier.deleteFile(f);
                                }
                            }
                        }
                    }
                }
            }).start();

            HttpClient.ActionParam param = new HttpClient.ActionParam();
            param.setAction("app_update");
            param.addParam("platform", "android");
            // The version sent is the trimmed name, with any "_" suffix removed.
            param.addParam("version", mCurrentVersion);
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", param, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        AppUpdate update = gson.fromJson(result, AppUpdate.class);
                        if (update.getCode().equals("200")) {
                            mApkUrl = update.url;
                            mWebUrl = update.getWebUrl();
                            mUpdateVersion = update.version;
                            String must = update.version_must;
                            if ("1".equals(must)) {
                                isForceUpDate = true;
                            }
                            // Guards against a null field, even though the method assigns a new
                            // instance before making the request.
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
                    EventBus.getDefault().post(versionData);
                }

                @Override
                public void onFailure(Throwable error) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                    EventBus.getDefault().post(versionData);
                }

            });
        } catch (Exception e) {
            // Reached if reading or splitting the version name, or starting the thread or request,
            // throws. The empty versionData still closes the progress indicator.
            showToastShort(getResources().getString(R.string.About_tip_1));
            EventBus.getDefault().post(versionData);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChanged(VersionData data) {
        dismissProgress();
        if (data == null) {
            return;
        }
        // A dialog opens if either URL is present. With a web URL only, the user can open the page
        // but the download button does nothing.
        if (!TextUtils.isEmpty(data.apkUrl) || !TextUtils.isEmpty(data.webUrl)) {
            showUpDateTip();
        }

    }

    private void showUpDateTip() {
        // The dialog is built once. setSkipHidden gets the force flag as it stands at that first
        // show, and later shows reuse the same dialog and listener.
        if (mUpDateTip == null) {
            mUpDateTip = new UpdateTipDialog(this);
            mUpDateTip.setSkipHidden(isForceUpDate);
            mUpDateTip.setListener(new UpdateTipCallback() {
                @Override
                public void onGoClick() {
                    if (!TextUtils.isEmpty(mWebUrl)) {
                        openURL();
                    }
                }

                @Override
                public void onDownloadClick() {
                    if (!TextUtils.isEmpty(mApkUrl)) {
                        // The dialog is dismissed before the download starts, so that progress is
                        // shown through the activity's progress text.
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

    private void downLoadApk() {
        lodingtxt = getResources().getString(R.string.Launcher_tip_3);
        // Target path is the APK directory plus "<version>.apk", the same pattern the cleanup
        // thread reads back.
        String mPath = StoragePaths.apkDir + mUpdateVersion + ".apk";
        File file = new File(mPath);
        if (file.exists()) {
            // The marker is written only in onFileSaved. A file that exists without a matching
            // marker is deleted and downloaded again, rather than installed.
            if (isVersionLoaded(mUpdateVersion)) {
                installAPK(file.getPath());
                return;
            } else {
                file.delete();
            }
        }

        // The download URL is the server URL with "_" and the config value U appended.
        HttpClient.getInstance().downloadAsync(mApkUrl + "_" + App.getApp().getAppConfig().U, mPath, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissProgressAll();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onDownloadProgress(long downloadedSize, long totalSize, boolean finished) {
                // If the total size is unknown (zero or negative), only the prefix text is shown,
                // with no percentage.
                if (totalSize <= 0) {
                    showProgress(lodingtxt);
                    return;
                }
                // For example, 512 of 2048 bytes gives 25.0. One third gives 33.333332, which the
                // length check below cuts to "33.33".
                float d = (float) downloadedSize / totalSize * 100;
                String s = String.valueOf(d);
                if (s.length() > 5) {
                    s = s.substring(0, 5);
                }
                showProgress(lodingtxt + " " + s + "%");
            }

            @Override
            public void onFileSaved(String s) {
                super.onFileSaved(s);
                showProgress(getResources().getString(R.string.Launcher_tip_4));
                // The version is recorded before installing, so a later check finds the file and
                // installs it without downloading again.
                setVersionLoaded(mUpdateVersion);
                dismissProgressAll();
                installAPK(s);

            }
        });
    }

    private void installAPK(String s) {
        // The path is kept in a field because the permission flow can leave this method, and
        // onActivityResult calls it again with mApkPath.
        mApkPath = s;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                // From Android O, installing APKs needs the per-app unknown-sources permission.
                // The settings page opened here is scoped to this package.
                Uri uri = Uri.parse("package:" + getPackageName());
                //设置返回值判断是否允许安装
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), 19);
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
        // The second condition lets the install continue for request 19 whenever the permission is
        // now granted, whatever result code the settings screen returned.
        if (resultCode == Activity.RESULT_OK || (requestCode == 19 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls())) {
            // With RESULT_OK and any other request code, nothing happens here.
            switch (requestCode) {
                case 19:
                    installAPK(mApkPath);
                    break;
            }
        } else {
            // Shown for any non-OK result that did not pass the permission check, including
            // results for other request codes.
            showToastLong(getResources().getString(R.string.Tip_INSTALLAPK_E));
        }
    }

    private void setVersionLoaded(String version) {
        SharedPreferences preferences = getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("loadversion", version);
        // commit writes the marker synchronously, so it is already stored when installAPK runs
        // right after it.
        edit.commit();
    }

    private boolean isVersionLoaded(String version) {
        SharedPreferences preferences = getSharedPreferences("version", Context.MODE_PRIVATE);
        String loadversion = preferences.getString("loadversion", "");
        // The default "" is returned when nothing has been recorded yet. A null version would make
        // this comparison return false.
        if (loadversion.equals(version)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Row holder exposing only the title TextView from item_about_list.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The base class hooks createViewHolder and afterBindViewHolder forward to typed helpers that
     * build and fill ItemViewHolder rows.
     */
    private class AboutAdapter extends BaseAdapter {

        public AboutAdapter(Context context, ArrayList<AboutItem> data) {
            super(context, data);
        }

        protected ItemViewHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemViewHolder(itemView);
        }

        protected void bindHolder(ItemViewHolder holder, int position) {
            final AboutItem item = (AboutItem) getItem(position);
            holder.nameView.setText(item.title);
            // The listener comes from the per-id cache, so repeated binds of the same id attach
            // the same object.
            holder.itemView.setOnClickListener(addItemListener(item.id, item));
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return createHolder(parent, v, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself. The parent is
            // still passed so the layout params are resolved.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_about_list, parent, false);

            return itemView;
        }
    }

    /**
     * Opens the item's address in WebActivity, passing the URL and title as the "url" and "title"
     * extras.
     */
    private class ItemClickListener implements View.OnClickListener {

        private AboutItem item;

        public ItemClickListener(AboutItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("url", item.http_address);
            intent.putExtra("title", item.title);
            WebActivity.startFrom(About2Activity.this, intent);
        }
    }

    /**
     * If an id was already cached, the listener built for the first item with that id is returned.
     * A later item with the same id but a different address still opens the first one.
     */
    private ItemClickListener addItemListener(String id, AboutItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }

        ItemClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(id, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            // Called from onDestroy, dropping the cached listeners, each of which refers back to
            // this activity.
            mUserInfoListeners.clear();
        }
    }

}
