/*
 * Settings screen that shows the user's bound mobile, the wxOAuth nickname, the push switch and
 * the storage cache size, and opens the other setting screens. Bound info and the switch are read
 * from App's user info in onUserInfoChanged, which runs once in afterOnCreate and again for each
 * UserInfo event. The cache size is computed on a cached thread pool on every onResume and comes
 * back through the CacheSizeData subscriber. The push switch posts to the server, and when that
 * does not succeed, a PushToggleData event reaches onPushToggleEvent on the main thread; onDestroy
 * stops the pool.
 */
package com.bratetix.onetwo.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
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
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.entity.WXOAuth;
import com.bratetix.onetwo.module.login.LoginOutData;
import com.bratetix.onetwo.module.setting.about.AboutActivity;
import com.bratetix.onetwo.module.setting.bindmobile.BindMobileActivity;
import com.bratetix.onetwo.module.setting.bindwx.BindWxActivity;
import com.bratetix.onetwo.module.setting.blacklist.BlackLiskActivity;
import com.bratetix.onetwo.module.setting.cache.ClearCacheActivity;
import com.bratetix.onetwo.module.setting.help.HelpActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.util.FileCopier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    private LinearLayout clearcacheLL;
    private TextView tv_cache;
    private LinearLayout bindLL;
    private LinearLayout wxLL;
    private TextView tv_mobile;
    private TextView tv_wx;
    private LinearLayout blackLL;
    private SwitchButton sb_push;
    private TextView tv_loginout;
    private ImageView iv_back;
    private LinearLayout helpLL;
    private LinearLayout aboutLL;
    /**
     * One instance is reused for every cache computation; the worker writes totalsize before
     * handing it over, and the subscriber reads this field.
     */
    private CacheSizeData cacheSizeData = new CacheSizeData();
    /**
     * Empty marker reused for every failed toggle.
     */
    private PushToggleData pushToggleData = new PushToggleData();

    /**
     * Created lazily by the first cacheSize call and shared by later ones.
     */
    private ExecutorService mExecutorService;


    public static void startFrom(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The handler ignores its event and reads App's user info directly, so passing null fills
        // the views at start.
        onUserInfoChanged(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the size is recomputed after returning from a screen such as
        // ClearCacheActivity.
        cacheSize();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_loginout = findViewById(R.id.tv_loginout);
        iv_back = findViewById(R.id.iv_back);
        clearcacheLL = findViewById(R.id.clearcacheLL);
        bindLL = findViewById(R.id.bindLL);
        wxLL = findViewById(R.id.wxLL);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_wx = findViewById(R.id.tv_wx);
        blackLL = findViewById(R.id.blackLL);
        sb_push = findViewById(R.id.sb_push);
        tv_cache = findViewById(R.id.tv_cache);
        helpLL = findViewById(R.id.helpLL);
        aboutLL = findViewById(R.id.aboutLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_loginout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        clearcacheLL.setOnClickListener(this);
        bindLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        helpLL.setOnClickListener(this);
        aboutLL.setOnClickListener(this);
        blackLL.setOnClickListener(this);

        sb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglePushOn(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_loginout:
                App.getApp().cancelAccount();
                EventBus.getDefault().post(new LoginOutData());
                this.finish();
                break;
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.clearcacheLL:
                ClearCacheActivity.startFrom(this);
                break;
            case R.id.bindLL:
                BindMobileActivity.startFrom(this);
                break;
            case R.id.wxLL:
                BindWxActivity.startFrom(this);
                break;
            case R.id.helpLL:
                HelpActivity.startFrom(this);
                break;
            case R.id.aboutLL:
                AboutActivity.startFrom(this);
                break;
            case R.id.blackLL:
                BlackLiskActivity.startFrom(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo event) {
        String bindmobile = App.getApp().getUserInfo().bindmobile;
        if (TextUtils.isEmpty(bindmobile)) {
            tv_mobile.setText("");
        } else {
            tv_mobile.setText(bindmobile);
        }

        // With no wxOAuth the row stays enabled so binding can be opened; with one, canChange
        // decides whether the row can be tapped.
        WXOAuth wxOAuth = App.getApp().getUserInfo().wxOAuth;
        if (wxOAuth == null) {
            tv_wx.setText("");
            wxLL.setEnabled(true);
        } else {
            tv_wx.setText(wxOAuth.nick);
            wxLL.setEnabled(wxOAuth.canChange);
        }
        // setCheckedNoEvent updates the switch without firing its change listener, so showing the
        // stored value sends no push request.
        sb_push.setCheckedNoEvent(App.getApp().getUserInfo().ispushon);
    }


    private void cacheSize() {
        // This placeholder text stays until the worker's result arrives.
        tv_cache.setText(getResources().getString(R.string.Setting_txt_10));
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {

                long imagesize = FileCopier.getFolderSize(StoragePaths.imagePath);
                long videosize = FileCopier.getFolderSize(StoragePaths.videoPath);
                long audiosize = FileCopier.getFolderSize(StoragePaths.audioPath);
                long filesize = FileCopier.getFolderSize(StoragePaths.filePath);
                long totalsize = imagesize + videosize + audiosize + filesize;
                String showText;
                // Thresholds are strict, and the l suffix keeps the products long. For 1,572,864
                // bytes: not over 1 GiB but over 1,048,576, so 1.5 goes to fixSize and shows as
                // "1.5M".
                if (totalsize > 1024l * 1024 * 1024) {
                    float size = (float) totalsize / (1024 * 1024 * 1024);
                    showText = fixSize(size, "G");
                } else if (totalsize > 1024l * 1024) {
                    float size = (float) totalsize / (1024 * 1024);
                    showText = fixSize(size, "M");
                } else if (totalsize > 1024l) {
                    float size = (float) totalsize / (1024);
                    showText = fixSize(size, "K");
                } else {
                    float size = (float) totalsize / (1024);
                    showText = fixSize(size, "K");
                }

                cacheSizeData.totalsize = showText;
                EventBus.getDefault().post(cacheSizeData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheSizeChange(CacheSizeData event) {
        // Reads the shared field rather than the event; both are the same object that cacheSize
        // posts.
        tv_cache.setText(cacheSizeData.totalsize);
    }

    /**
     * Truncates, not rounds, to two decimals: 1.23456 becomes "1.23" plus the unit, and 1.5 stays
     * "1.5". Text that does not split into exactly two parts on "." is returned whole with the
     * unit appended.
     */
    private String fixSize(float sizef, String m) {
        String size = String.valueOf(sizef);
        String[] strings = size.split("\\.");
        if (strings.length != 2) {
            return size + m;
        }
        String after = strings[1];
        if (after.length() > 2) {
            after = after.substring(0, 2);
        }
        return strings[0] + "." + after + m;
    }


    //推送开关
    private void togglePushOn(boolean isChecked) {
        // Sends on_off as "1" or "0". The switch has already moved, so every unsuccessful outcome
        // posts pushToggleData for onPushToggleEvent.
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("on_off", isChecked ? "1" : "0");
        String url = ApiUrls.mainHostResolved + "w11/user/switch/push?";

        HttpClient.getInstance().postAsync(url, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable strMsg) {
                super.onFailure(strMsg);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                EventBus.getDefault().post(pushToggleData);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(json, ResponseResult.class);
                    String code = result.getApi_code();
                    switch (code) {
                        case "200":
                            // Stores the switch's state at response time, not the isChecked value
                            // that was sent.
                            App.getApp().getUserInfo().ispushon = sb_push.isChecked();
                            break;
                        default:
                            // A non-200 code passes result.getApi_msg, given the Setting_tip_1
                            // string, to a short toast and then posts the marker.
                            showToastShort(result.getApi_msg(getResources().getString(R.string.Setting_tip_1)));
                            EventBus.getDefault().post(pushToggleData);
                            break;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    EventBus.getDefault().post(pushToggleData);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushToggleEvent(PushToggleData pushToggleData) {
        // Runs on the main thread for every failure path of togglePushOn.
        sb_push.toggleNoEvent();
    }
}
