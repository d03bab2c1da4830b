/*
 * Shows a finished screen with a count and a background image. The count comes from the "count"
 * bundle key and falls back to "0" when empty. The background drawable is decoded on a cached
 * thread pool, wrapped in the shared bitmapData holder and handed to EventBus.getDefault().d. onLoadBitmap,
 * subscribed for BitmapData on ThreadMode.MAIN, then sets it on iv_bg. onDestroy stops the pool
 * and recycles the bitmap, and the back-home text reports to FinishedListener while a tap
 * elsewhere reaches only super.onClick.
 */
package com.bratetix.onetwo.module.room.viewer.finished;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.BitmapLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FinishedFragment extends BaseFragment {
    private RelativeLayout parentRL;
    private ImageView iv_bg;
    private TextView tv_count;
    private TextView tv_backhome;

    private FinishedListener listener;
    /**
     * Written by the worker thread and cleared in onDestroy; it holds the decoded bitmap that
     * onDestroy recycles.
     */
    private BitmapData bitmapData;
    private ExecutorService mExecutorService;
    private String mCount;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_anchor_bye);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        mCount = bundle.getString("count");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        loadBitmap();
        if (TextUtils.isEmpty(mCount)) {
            mCount = "0";
        }
        tv_count.setText(mCount);
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentRL = findViewById(R.id.parentRL);
        iv_bg = findViewById(R.id.iv_bg);
        tv_count = findViewById(R.id.tv_count);
        tv_backhome = findViewById(R.id.tv_backhome);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_backhome.setOnClickListener(this);
        parentRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_backhome:
                if (listener != null) {
                    listener.onBackHome();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops accepting work and interrupts running tasks before the bitmap below is recycled.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                // Nulling the holder after recycling makes a later loadBitmap call build a fresh one.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Reuses a loaded bitmap: a second call with a live bitmap only re-posts it, while
                // a null or recycled one is decoded again from playfinishbg.
                BitmapData data;
                Bitmap bitmap;
                synchronized (FinishedFragment.this) {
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
                    Bitmap result = BitmapLoader.decodeResource(getActivity().getResources(), R.drawable.playfinishbg);
                    synchronized (FinishedFragment.this) {
                        if (bitmapData != data) {
                            if (result != null) {
                                result.recycle();
                            }
                            return;
                        }
                        data.bitmap = result;
                    }
                }
                EventBus.getDefault().post(data);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bitmapData) {
        if (bitmapData == null) {
            return;
        }
        Bitmap bitmap = bitmapData.bitmap;
        // A bitmap that onDestroy recycled before this delivery is not shown, since a recycled
        // bitmap cannot be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            iv_bg.setImageBitmap(bitmap);

        }

    }

    public void setListener(FinishedListener listener) {
        this.listener = listener;
    }

    public interface FinishedListener {
        void onBackHome();
    }
}
