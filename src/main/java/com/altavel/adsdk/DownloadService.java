package com.altavel.adsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.DownLoadUtil;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the app an ad offers (intent extras "id" of its download record, "isdown" false when
 * the user declined), reports the download, and installs it: silently where the device has a
 * silent installer, else through the system installer.
 */
public class DownloadService extends Service {
    public static String DL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + Constants.Altavel_Dir + "/download/";
    private final Set<Long> running = Collections.synchronizedSet(new HashSet<Long>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {
        /** Whether the download of the record is under way. */
        public boolean isDownloading(long id) {
            return running.contains(id);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final long id = intent == null ? 0 : intent.getLongExtra("id", 0);
        if (id > 0 && intent.getBooleanExtra("isdown", true) && running.add(id)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(id);
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void download(long id) {
        final Record record = DatabaseUtils.getRecord(this, id);
        if (record == null) {
            running.remove(id);
            return;
        }
        final File apk = new File(DL_PATH + MD5.getMD5(record.url) + ".apk");
        final boolean ok = Utils.isDownloaded(record.url, record) || DownLoadUtil.download(record.url, apk);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                running.remove(record.id);
                if (!ok) {
                    Utils.showToast(DownloadService.this, "下载失败");
                    return;
                }
                DatabaseUtils.saveFilePath(DownloadService.this, record.id, apk.getPath());
                for (String url : Utils.string2List(record.downsucc)) {
                    HttpUtil.AddTaskToQueueHead(url, 260, new ClickParser(), null);
                }
                install(apk, record);
            }
        });
    }

    private void install(File apk, Record record) {
        if (Utils.isTYSilentInstallServiceExists(this)) {
            Utils.silentInstall(this, record.appname, apk);
        } else {
            startActivity(Utils.getIntent(this, apk.getPath(), new Intent(Intent.ACTION_VIEW)));
        }
    }
}
