/*
 * Shows the on-disk size of three cache groups and deletes a group when its row is tapped: the
 * Glide folder, roomDir, and tempDir together with roomTempDir. Every size query and deletion runs
 * on one lazily created cached thread pool. The worker formats the byte count through a cacheXSize
 * method and fixSize, stores the text in a per-group holder (PicCacheData, LuxCacheData or
 * TempCacheData) and passes that holder to EventBus. Three main-thread @Subscribe handlers, told
 * apart only by parameter type, copy the holder's text into the matching label. The pool is shut
 * down in onDestroy.
 */
package com.bratetix.onetwo.module.setting.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.StoragePaths;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.FileCopier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClearCacheActivity extends BaseActivity {

    private TextView tv_pic;
    private ImageView iv_back;
    private LinearLayout picLL;
    /**
     * Created by whichever size or clear method runs first and then shared by all six. Because it
     * is a cached pool, the three startup size queries can run at the same time.
     */
    private ExecutorService mExecutorService;
    /**
     * Each holder is a single reused instance. A worker writes size into it and the handler reads
     * the field back, so a newer result overwrites an older one in place.
     */
    private PicCacheData picCacheData = new PicCacheData();
    /** Raised on the main thread by each picture size or clear request; older results are dropped. */
    private volatile int picRequest;
    private LuxCacheData luxCacheData = new LuxCacheData();
    private TempCacheData tempCacheData = new TempCacheData();
    /** Like picRequest, for the room files and the temp files. */
    private volatile int luxRequest;
    private volatile int tempRequest;
    private TextView tv_temp;
    private TextView tv_lux;

    private LinearLayout tempLL;
    private LinearLayout luxLL;


    public static void startFrom(Context context) {
        Intent intent = new Intent(context, ClearCacheActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clearcache);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Starts all three size queries. Each label shows the Setting_txt_10 string until its own
        // result replaces it.
        picSize();
        luxSize();
        tempSize();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_pic = (TextView) findViewById(R.id.tv_pic);
        picLL = (LinearLayout) findViewById(R.id.picLL);

        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tempLL = (LinearLayout) findViewById(R.id.tempLL);

        tv_lux = (TextView) findViewById(R.id.tv_lux);
        luxLL = (LinearLayout) findViewById(R.id.luxLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        picLL.setOnClickListener(this);

        tempLL.setOnClickListener(this);
        luxLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.picLL:
                clearPic();
                break;

            case R.id.luxLL:
                clearLux();
                break;
            case R.id.tempLL:
                clearTemp();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // shutdown stops new submissions. shutdownNow then also drops queued tasks and interrupts
        // running ones.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void picSize() {
        tv_pic.setText(getResources().getString(R.string.Setting_txt_10));
        // This null check means the first of the six methods to run creates the pool.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        final int request = ++picRequest;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String size = cachePicSize();
                synchronized (picCacheData) {
                    if (request != picRequest) {
                        return;
                    }
                    picCacheData.size = size;
                    EventBus.getDefault().post(picCacheData);
                }
            }
        });
    }

    /**
     * Shows the Cache_txt_5 text at once. On the pool it then clears the image loader's disk
     * cache, calls deleteFolder on glideDir and measures again, so the label ends with the size
     * left after deletion.
     */
    private void clearPic() {
        tv_pic.setText(getResources().getString(R.string.Cache_txt_5));
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        ++picRequest;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ImageLoader.clearDiskCache(ClearCacheActivity.this);
                FileCopier.deleteFolder(StoragePaths.glideDir);

                String size = cachePicSize();
                synchronized (picCacheData) {
                    picCacheData.size = size;
                    EventBus.getDefault().post(picCacheData);
                }
            }
        });
        // Runs on the calling thread right after submit, so it does not wait for the background
        // deletion.
        ImageLoader.clearMemory(this);
    }


    /**
     * Reads the shared picCacheData field, not the parameter. In this file they are the same
     * instance, because picCacheData is the only PicCacheData ever passed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheSizeChange(PicCacheData cacheData) {
        tv_pic.setText(picCacheData.size);
    }


    private void luxSize() {
        tv_lux.setText(getResources().getString(R.string.Setting_txt_10));
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        final int request = ++luxRequest;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String size = cacheLuxSize();
                synchronized (luxCacheData) {
                    if (request != luxRequest) {
                        return;
                    }
                    luxCacheData.size = size;
                    EventBus.getDefault().post(luxCacheData);
                }
            }
        });
    }

    /**
     * Deletes roomDir and measures it again on the pool. Until the new size arrives, the label
     * shows Cache_txt_5.
     */
    private void clearLux() {

        tv_lux.setText(getResources().getString(R.string.Cache_txt_5));
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        ++luxRequest;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                FileCopier.deleteFolder(StoragePaths.roomDir);

                String size = cacheLuxSize();
                synchronized (luxCacheData) {
                    luxCacheData.size = size;
                    EventBus.getDefault().post(luxCacheData);
                }
            }
        });
        ImageLoader.clearMemory(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheSizeChange(LuxCacheData cacheData) {
        // Like the other two handlers, this reads the shared holder field rather than its
        // parameter.
        tv_lux.setText(luxCacheData.size);
    }

    private void tempSize() {
        tv_temp.setText(getResources().getString(R.string.Setting_txt_10));
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        final int request = ++tempRequest;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String size = cacheTempSize();
                synchronized (tempCacheData) {
                    if (request != tempRequest) {
                        return;
                    }
                    tempCacheData.size = size;
                    EventBus.getDefault().post(tempCacheData);
                }
            }
        });
    }

    /**
     * Deletes both temp folders, which are the same pair that cacheTempSize adds together. The
     * label then shows what remains of both.
     */
    private void clearTemp() {
        tv_temp.setText(getResources().getString(R.string.Cache_txt_5));
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        ++tempRequest;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                FileCopier.deleteFolder(StoragePaths.tempDir);
                FileCopier.deleteFolder(StoragePaths.roomTempDir);

                String size = cacheTempSize();
                synchronized (tempCacheData) {
                    tempCacheData.size = size;
                    EventBus.getDefault().post(tempCacheData);
                }
            }
        });
        ImageLoader.clearMemory(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheSizeChange(TempCacheData cacheData) {
        tv_temp.setText(tempCacheData.size);
    }


    /**
     * 保留2位数字,小数点后面太长就截取2位
     */
    private String fixSize(float fz, String dw) {
        // Truncates rather than rounds: 1.999f gives "1.999", the tail becomes "99", and the
        // result is "1.99" plus the unit. If the split gives anything other than two parts, the
        // string is returned unchanged with the unit appended.
        String s = String.valueOf(fz);
        String[] split = s.split("\\.");
        if (split.length != 2) {
            return s + dw;
        }
        String tail = split[1];
        if (tail.length() > 2) {
            tail = tail.substring(0, 2);
        }
        s = split[0] + "." + tail;
        return s + dw;
    }


    /**
     * Picks the largest unit that the byte count strictly exceeds, so 5242880 bytes gives 5.0M.
     * Counts at or below 1024 still divide by 1024, so 512 bytes shows 0.5K and 0 shows 0.0K.
     * Exactly 1048576 is not over the M threshold and shows 1024.0K.
     */
    private String cachePicSize() {
        long size = FileCopier.getFolderSize(StoragePaths.glideDir);
        if (size > 1073741824L) {
            return fixSize(size / ((float) 1073741824L), "G");
        } else if (size > 1048576L) {
            return fixSize(size / ((float) 1048576L), "M");
        } else if (size > 1024L) {
            return fixSize(size / ((float) 1024L), "K");
        } else {
            return fixSize(size / ((float) 1024L), "K");
        }

    }


    /**
     * Uses the same thresholds and formatting as cachePicSize, applied to roomDir.
     */
    private String cacheLuxSize() {
        long size = FileCopier.getFolderSize(StoragePaths.roomDir);
        if (size > 1073741824L) {
            return fixSize(size / ((float) 1073741824L), "G");
        } else if (size > 1048576L) {
            return fixSize(size / ((float) 1048576L), "M");
        } else if (size > 1024L) {
            return fixSize(size / ((float) 1024L), "K");
        } else {
            return fixSize(size / ((float) 1024L), "K");
        }

    }


    private String cacheTempSize() {
        long size = FileCopier.getFolderSize(StoragePaths.tempDir);
        // Both temp folders are summed before a unit is chosen, so one label covers the pair that
        // clearTemp deletes.
        size += FileCopier.getFolderSize(StoragePaths.roomTempDir);
        if (size > 1073741824L) {
            return fixSize(size / ((float) 1073741824L), "G");
        } else if (size > 1048576L) {
            return fixSize(size / ((float) 1048576L), "M");
        } else if (size > 1024L) {
            return fixSize(size / ((float) 1024L), "K");
        } else {
            return fixSize(size / ((float) 1024L), "K");
        }

    }

}
