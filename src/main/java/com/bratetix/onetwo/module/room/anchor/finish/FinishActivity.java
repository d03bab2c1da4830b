/*
 * Screen shown after the anchor's broadcast ends: it shows the profile, viewer count, and the
 * points and fans gained during the broadcast. It is subscribed to EventBus for its whole life. A
 * cached thread pool decodes the background image and posts it back as a BitmapData event. An HTTP
 * request refreshes the user record and then posts the app's UserInfo, which triggers showInfo.
 * The gains are the current totals minus the starting counts passed in through the intent extras.
 * onDestroy stops the pool, recycles the bitmap and unregisters.
 */
package com.bratetix.onetwo.module.room.anchor.finish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;

import lib.util.BitmapLoader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主播，开播结束界面
 */

public class FinishActivity extends BaseActivity {


    private ImageView iv_bg;
    private TextView tv_backhome;
    private TextView tv_fans;
    private TextView tv_point;
    private TextView tv_point_align;
    private TextView tv_viewercount;
    private String mViewerCount;
    private InfoView infoView;
    private AvatarView avatarView;
    private String mFansCount;
    private String mPoint;
    private ExecutorService mExecutorService;
    private BitmapData bitmapData;
    private boolean mDestroyed;

    /**
     * Reuses the caller's intent when given, so the viewercount, point and fanscount extras it
     * carries arrive in onGetIntent; with null a bare intent is used and those fields stay null.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, FinishActivity.class);
        } else {
            intent.setClass(context, FinishActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_finish);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // All three are strings; point and fanscount are the totals from before the broadcast,
        // which showInfo subtracts from the refreshed totals.
        mViewerCount = intent.getStringExtra("viewercount");
        mPoint = intent.getStringExtra("point");
        mFansCount = intent.getStringExtra("fanscount");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the subscriber methods are already live before any
        // creation step can post a bitmap or user info event.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The background decode is started first so it can run while the base info is drawn and
        // the user request is in flight.
        loadBitmap();
        showBaseInfo();
        showProgress();
        getUserInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_backhome = (TextView) findViewById(R.id.tv_backhome);

        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_point_align = (TextView) findViewById(R.id.tv_point_align);
        tv_viewercount = (TextView) findViewById(R.id.tv_viewercount);

        infoView = (InfoView) findViewById(R.id.infoView);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The label is a fixed string followed by the app's configured point name.
        tv_point_align.setText(getResources().getString(R.string.ROOM_txt_25) + App.getApp().getAppConfig().point_name);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_backhome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_backhome:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            // shutdownNow also interrupts a decode that is still running, so a late post is less
            // likely to reach an activity that is already destroyed.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        synchronized (this) {
            mDestroyed = true;
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                // The bitmap is recycled only if the decode finished and it hasn't been recycled
                // already; onLoadBitmap checks isRecycled for the same reason.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getUserInfo() {
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        // Requires a logged-in user, since the token comes from the app's current UserInfo.
        p.addParam("token", App.getApp().getUserInfo().token);


        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users?", p, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                dismissProgress();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String content) {
                try {
                    Gson gson = new Gson();
                    User user = gson.fromJson(content, User.class);
                    // Only an api_code of "200" updates the stored user; other codes and parse
                    // errors leave the old record in place.
                    if (user.getApi_code().equals("200")) {
                        saveUserInfo(user);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Posted even when the code wasn't "200" or parsing failed, so showInfo still
                // runs, using whichever record is current; a network failure posts nothing and the
                // fans and points fields stay unset.
                EventBus.getDefault().post(App.getApp().getUserInfo());
                dismissProgress();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo info) {//用户信息发生了变化
        showInfo();
    }
    private void showBaseInfo() {
        avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(App.getApp().getUserInfo().userid, App.getApp().getUserInfo().update_avatar_time));
        avatarView.setVipTime(App.getApp().getUserInfo().vip_util);

        infoView.setNickStyle(150, getResources().getColor(R.color.finish_live_name));
        infoView.setNick(App.getApp().getUserInfo().nickname);
        infoView.setGender(App.getApp().getUserInfo().gender);
        infoView.setLevel(App.getApp().getUserInfo().rank_id);

        tv_viewercount.setText(mViewerCount);
    }

    /**
     * A null or unparsable count counts as 0; a missing starting value makes the whole current
     * total show as gained.
     */
    private void showInfo() {
        long pnum = 0;
        try {
            pnum = Long.valueOf(mPoint);
        } catch (Exception e) {
        }
        long point = 0;
        try {
            point = Long.valueOf(App.getApp().getUserInfo().totalpoint);
        } catch (Exception e) {
        }

        long fnum = 0;
        try {
            fnum = Long.valueOf(mFansCount);
        } catch (Exception e) {
        }
        long fans = 0;
        try {
            fans = Long.valueOf(App.getApp().getUserInfo().fans_num);
        } catch (Exception e) {
        }
        // The gain is current minus starting, for example point "1500" and mPoint "1200" give 300;
        // a negative result (for example 1000 - 1200) is clamped to 0 below.
        long p = point - pnum;
        long f = fans - fnum;

        p = p < 0 ? 0 : p;
        f = f < 0 ? 0 : f;
        tv_fans.setText(String.valueOf(f));
        tv_point.setText(String.valueOf(p));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData info) {
        // Runs on the main thread because of ThreadMode.MAIN, while the decode itself happened on
        // a pool thread.
        if (info == null) {
            return;
        }
        Bitmap bitmap = info.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            iv_bg.setImageBitmap(bitmap);
        }
    }

    /**
     * 加载背景图片
     */
    private void loadBitmap() {
        // The pool is created lazily and reused, so a second loadBitmap call would not create
        // another pool.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // bitmapData is shared with onDestroy, which recycles it and clears the field.
                BitmapData data;
                synchronized (FinishActivity.this) {
                    if (mDestroyed) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                }
                Bitmap old = data.bitmap;
                // Decodes only when there is no usable bitmap; a live one is reused and simply
                // posted again.
                if (old == null || old.isRecycled()) {
                    Bitmap bit = BitmapLoader.decodeResource(getResources(), R.drawable.playfinishbg);
                    synchronized (FinishActivity.this) {
                        if (mDestroyed) {
                            if (bit != null) {
                                bit.recycle();
                            }
                            return;
                        }
                        data.bitmap = bit;
                    }
                }
                // The event is delivered to onLoadBitmap on the main thread, and only while the
                // activity is still registered.
                EventBus.getDefault().post(data);
            }
        });
    }
}
