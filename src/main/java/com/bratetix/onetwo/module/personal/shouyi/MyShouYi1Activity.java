/*
 * Hosts a single LivePoint1Fragment in a banner pager, with back, call and withdrawal-record
 * buttons. On creation it starts decoding two background bitmaps on a worker thread into a shared
 * BitmapData and posts that holder on the default EventBus after each decode, so subscribers can
 * use the first background before the second is ready. The fragment is built with the bitmapData
 * field as it stands at that moment. onDestroy stops the executor and recycles both bitmaps, so
 * nothing may use them after the activity is gone.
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
import com.bratetix.onetwo.module.personal.shouyi.live.LivePoint1Fragment;
import com.bratetix.onetwo.module.personal.shouyi.record.TixianRecordActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.BitmapLoader;
import lib.util.PhoneUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.transform.ABaseTransformer;

import org.greenrobot.eventbus.EventBus;

public class MyShouYi1Activity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_withdrawrecord;
    private ImageView iv_kefu;
    private ConvenientBanner cb_banner;
    /**
     * Created lazily by loadBitmap and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Filled by the worker task in loadBitmap; its bitmaps are recycled and the field cleared in
     * onDestroy.
     */
    private BitmapData bitmapData;

    /**
     * Keeps the caller's intent and its extras when given, only retargeting it to this activity.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyShouYi1Activity.class);
        } else {
            intent.setClass(context, MyShouYi1Activity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myshouyi);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Started first so decoding runs while the pager is being set up; the bitmaps arrive later
        // from the worker thread.
        loadBitmap();
        ArrayList<BaseFragment> list = new ArrayList<>();
        // Receives the current bitmapData value; the finished bitmaps are delivered through the
        // EventBus posts in loadBitmap.
        LivePoint1Fragment livePointFragment = new LivePoint1Fragment(bitmapData);
        list.add(livePointFragment);
        BannerAdapter adapter = new BannerAdapter(this, getSupportFragmentManager(), list);
        cb_banner.setPageAdapter(adapter);
        // Keeps one page on each side of the current page attached.
        cb_banner.getViewPager().setOffscreenPageLimit(1);
        // true makes ViewPager draw pages from last to first, which this overlapping transformer
        // relies on.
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
        // Stops the pool first; each bitmap is then recycled only if present and not already
        // recycled, so a partial load or a repeat call never recycles twice.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bt = bitmapData.bitmap1;
                if (bt != null && (!bt.isRecycled())) {
                    bt.recycle();
                }
                bt = bitmapData.bitmap2;
                if (bt != null && (!bt.isRecycled())) {
                    bt.recycle();
                }
                // Dropped so no later code reaches the recycled bitmaps through this field.
                bitmapData = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Creates the cached thread pool if needed and submits one task; each bitmap is decoded only
     * when missing or recycled, so a repeat call reuses bitmaps that are still valid.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BitmapData data;
                synchronized (MyShouYi1Activity.this) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                }
                Bitmap bitmap = data.bitmap1;
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.shouyibg1);
                    synchronized (MyShouYi1Activity.this) {
                        if (Thread.currentThread().isInterrupted()) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap1 = bitmap;
                    }
                }
                // First post, after bitmap1 is ready, lets subscribers show it while bitmap2 is
                // still decoding; the second post carries both.
                EventBus.getDefault().post(data);
                bitmap = data.bitmap2;
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.shouyibg2);
                    synchronized (MyShouYi1Activity.this) {
                        if (Thread.currentThread().isInterrupted()) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap2 = bitmap;
                    }
                }
                EventBus.getDefault().post(data);
            }
        });

    }

    private class BannerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public BannerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> mList) {
            super(context, fm, mList);
        }

    }

    /**
     * Shrinks side pages and pulls them toward the centre by their offset. Example: position 0
     * gives scale 0.9 with the pivot on the bottom edge; position 0.5 gives factor 0.8, scale 0.7
     * and a shift of -0.1675 widths; from |position| 1 on, scale stays at 0.5 and the pivot at 0.6
     * of the height.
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
            // The negative factor moves a page with positive position leftward, toward the centre,
            // so neighbours sit closer to the current page.
            view.setTranslationX(position * -0.335f * view.getWidth());
            // Alpha is forced to 1 so pages never fade while sliding.
            view.setAlpha(1);
        }
    }

}
