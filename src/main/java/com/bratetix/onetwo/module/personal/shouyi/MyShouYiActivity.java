/*
 * Hosts four point fragments (LivePointFragment, GamePointFragment, XingTanPointFragment,
 * TuiGuangPointFragment) in a banner pager, with back, call and withdrawal-record buttons. All
 * four share one BitmapData: a worker task decodes two backgrounds into it and posts it on the
 * default EventBus after each one, so the pages can pick up the images as they become ready. The
 * order in afterOnCreate is load first, then build the fragments and adapter, then configure the
 * ViewPager. onDestroy shuts down the pool and recycles both bitmaps, ending their use by every
 * page.
 */
package com.bratetix.onetwo.module.personal.shouyi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.personal.shouyi.game.GamePointFragment;
import com.bratetix.onetwo.module.personal.shouyi.live.LivePointFragment;
import com.bratetix.onetwo.module.personal.shouyi.record.TixianRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.tuiguang.TuiGuangPointFragment;
import com.bratetix.onetwo.module.personal.shouyi.xingtan.XingTanPointFragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.BitmapLoader;
import lib.util.PhoneUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.transform.ABaseTransformer;

import org.greenrobot.eventbus.EventBus;

public class MyShouYiActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_withdrawrecord;
    private ImageView iv_kefu;
    private ConvenientBanner cb_banner;
    /**
     * Created on first loadBitmap call and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * One holder shared by all four pages; written by the worker task, recycled and cleared in
     * onDestroy.
     */
    private BitmapData bitmapData;

    /**
     * Given an intent, keeps its extras and only sets this activity as the target; given null,
     * builds a new one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyShouYiActivity.class);
        } else {
            intent.setClass(context, MyShouYiActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myshouyi);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Decoding is kicked off before the pages exist, so the work overlaps with building the
        // pager.
        loadBitmap();
        ArrayList<BaseFragment> list = new ArrayList<>();
        // Every fragment receives the same value of bitmapData as it stands now; the decoded
        // bitmaps reach them through the EventBus posts.
        LivePointFragment livePointFragment = new LivePointFragment(bitmapData);
        GamePointFragment gamePointFragment = new GamePointFragment(bitmapData);
        XingTanPointFragment xingTanPointFragment = new XingTanPointFragment(bitmapData);
        TuiGuangPointFragment tuiGuangPointFragment = new TuiGuangPointFragment(bitmapData);
        // List order is page order: live, game, XingTan, TuiGuang.
        list.add(livePointFragment);
        list.add(gamePointFragment);
        list.add(xingTanPointFragment);
        list.add(tuiGuangPointFragment);
        BannerAdapter adapter = new BannerAdapter(this, getSupportFragmentManager(), list);
        cb_banner.setPageAdapter(adapter);
        // With four pages at most three lie on one side of the current page, so a limit of 4 keeps
        // every page attached.
        cb_banner.getViewPager().setOffscreenPageLimit(4);
        // Pages are drawn from last to first, which the overlapping ScaleTransformer relies on.
        cb_banner.getViewPager().setPageTransformer(true, new ScaleTransformer());
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_withdrawrecord = (TextView) findViewById(R.id.tv_withdrawrecord);
        iv_kefu = (ImageView) findViewById(R.id.iv_kefu);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
    }


    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_kefu.setOnClickListener(this);
        tv_withdrawrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_kefu:
                // Dials the kefu_phone_number from the app config through PhoneUtil.
                PhoneUtil.dial(this, App.getApp().getAppConfig().kefu_phone_number);
                break;
            case R.id.tv_withdrawrecord:
                TixianRecordActivity.startFrom(this, null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The pool is stopped before the bitmaps are touched; each bitmap is recycled only if it
        // exists and is not recycled yet.
        synchronized (this) {
            if (mExecutorService != null) {
                mExecutorService.shutdown();
                mExecutorService.shutdownNow();
            }
            if (bitmapData != null) {
                Bitmap bt = bitmapData.bitmap1;
                if (bt != null && (!bt.isRecycled())) {
                    bt.recycle();
                }
                bt = bitmapData.bitmap2;
                if (bt != null && (!bt.isRecycled())) {
                    bt.recycle();
                }
                // Cleared so nothing later reaches the recycled bitmaps through this field.
                bitmapData = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Submits one background task that fills the shared holder; a bitmap is decoded only when it
     * is missing or recycled, otherwise the existing one is reused.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                synchronized (MyShouYiActivity.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    bitmap = bitmapData.bitmap1;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.shouyibg1);
                }
                synchronized (MyShouYiActivity.this) {
                    if (mExecutorService.isShutdown()) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    bitmapData.bitmap1 = bitmap;
                    // Posted once per bitmap: after this post subscribers can show bitmap1, and the
                    // later post tells them bitmap2 is ready as well.
                    EventBus.getDefault().post(bitmapData);
                    bitmap = bitmapData.bitmap2;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.shouyibg2);
                }
                synchronized (MyShouYiActivity.this) {
                    if (mExecutorService.isShutdown()) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    bitmapData.bitmap2 = bitmap;
                    EventBus.getDefault().post(bitmapData);
                }
            }
        });

    }

    private class BannerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public BannerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> mList) {
            super(context, fm, mList);
        }

    }

    /**
     * Scales and shifts each page by its offset from centre. Example: at position 0 the page is
     * 0.9 scale, pivoted on its bottom edge; at position -1 it is 0.5 scale, pivoted at 0.6 of its
     * height and moved right by 0.335 widths; scale never drops below 0.5.
     */
    private class ScaleTransformer extends ABaseTransformer {

        @Override
        protected void onTransform(View view, float position) {
            float factor = 1f - Math.abs(position) * 0.4f;
            if (factor < 0.6f) {
                factor = 0.6f;
            }
            view.setPivotX(view.getWidth() * 0.5f);
            view.setPivotY(view.getHeight() * factor);
            float scalex = 0.9f - Math.abs(position) * 0.4f;
            view.setScaleX(scalex < 0.5f ? 0.5f : scalex);
            float scaley = 0.9f - Math.abs(position) * 0.4f;
            view.setScaleY(scaley < 0.5f ? 0.5f : scaley);
            // The shift is opposite in sign to position, so pages on either side are pulled toward
            // the current one.
            view.setTranslationX(position * -0.335f * view.getWidth());
            view.setAlpha(1);
        }
    }

}
