/*
 * Shows the signed-in user's level: a badge image decoded off the main thread, plus a level name,
 * number and experience bar computed from App's user info and level table. Decoding runs on an
 * executor whose worker posts a BitmapData on EventBus; onLoadBitmap receives it on the main
 * thread and sets the image. EventBus registration starts in onCreate and ends in onDestroy, which
 * also stops the executor and recycles the bitmap.
 */
package com.bratetix.onetwo.module.personal.level;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.entity.UserLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.progressbar.roundcorner.RoundCornerProgressBar;
import lib.util.BitmapLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLevelActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_large;
    private TextView tv_level;
    private TextView tv_levelname;
    private TextView tv_exp;
    private RoundCornerProgressBar progress;
    private ExecutorService mExecutorService;
    private BitmapData bitmapData;


    /**
     * Reuses the caller's Intent, keeping its extras, and only retargets it to this activity; a
     * null Intent is replaced by a fresh one.
     */
    public static void startFrom(Context context, Intent in) {
        if (in == null) {
            in = new Intent(context, MyLevelActivity.class);
        } else {
            in.setClass(context, MyLevelActivity.class);
        }
        context.startActivity(in);

    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mylevel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate puts the subscriber in place before creation
        // continues, so the BitmapData posted by loadBitmap has a receiver.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        loadBitmap();
        showInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        iv_large = findViewById(R.id.iv_large);
        tv_level = findViewById(R.id.tv_level);
        tv_levelname = findViewById(R.id.tv_levelname);
        tv_exp = findViewById(R.id.tv_exp);
        progress = findViewById(R.id.progress);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {

        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        // The bitmap is recycled only after the executor has been told to stop, and the holder
        // reference is then cleared.
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showInfo() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // With no rank_id the screen shows level 1 with an empty bar and "0/0", with no level
        // lookup.
        if (TextUtils.isEmpty(userInfo.rank_id)) {
            tv_level.setText("LV 1");
            tv_levelname.setText("1级");
            progress.setMax(100);
            progress.setProgress(0);
            tv_exp.setText("0/0");
        } else {
            UserLevel level = App.getApp().getLevel(userInfo.rank_id);
            // An unknown rank_id leaves the views as laid out.
            if (level != null) {
                tv_levelname.setText(level.name);
                tv_level.setText("LV " + level.level);

                // Experience is shown relative to the current level's range: with exp 1500, min
                // 1000 and max 3000, the text reads "500/2000" and the bar is a quarter full.
                long a = Long.parseLong(userInfo.exp);
                long max = Long.parseLong(level.max);
                long min = Long.parseLong(level.min);

                a = a - min;  // 这个用户目前升级的exp数值减去这个等级的起始值
                max = max - min; // 这个等级的经验需要经验值
                tv_exp.setText(a + "/" + max);
                progress.setMax(max);
                progress.setProgress(a);

            }

        }
    }

    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The holder is created once and reused. Decoding happens only when no bitmap
                // exists yet or the last one was recycled, so repeat calls just repost the same
                // bitmap.
                BitmapData data;
                Bitmap bitmap;
                synchronized (MyLevelActivity.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                    bitmap = data.bitmap;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.badge);
                    synchronized (MyLevelActivity.this) {
                        if (bitmapData != data) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap = bitmap;
                    }
                }

                EventBus.getDefault().post(data);

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData data) {
        // Both checks matter because onDestroy may recycle the bitmap while an event is still
        // waiting to be delivered.
        if (data == null) {
            return;
        }
        Bitmap bitmap = data.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        iv_large.setImageBitmap(bitmap);
    }
}
