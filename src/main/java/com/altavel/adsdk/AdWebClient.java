/*
 * A WebViewClient, shared by both of AdView's web views, that reports finished loads to its
 * callback and treats every page start other than about:blank as a click on the current ad. A
 * click sends the click-tracking URLs and notifies the callback. An APK link then gets a download
 * record and is handed to DownloadService; any other http(s) link opens AdActivity with the ad's
 * data. setAdEntity must run before a click; with no entity, the resulting exception is caught and
 * nothing opens.
 */
package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class AdWebClient extends WebViewClient {

    private Context context;

    public AdWebClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the navigation itself, so every click shows up in
        // onPageStarted.
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The callback is optional; without it finished loads are not reported.
        if (null != callback)
            callback.onWebViewLoadFinish(view);
    }

    // 广告单击
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
        SDKLog.e("AdWebClient onPageStarted", " " + url);

        // about:blank is skipped so that it never counts as a click or sends tracking.
        if(url.equals("about:blank")){
            return;
        }

        if (null != callback)
            callback.onPageStarted();

        try {
            // Click tracking is sent before the scheme check, so non-http links are still
            // reported.
            sendTrack(adEntity.click);
            Constants.click_send = adEntity.click;

            Uri uri = Uri.parse(url);
            SDKLog.e("AdWebClient onPageStarted " + uri.getPath(), uri.getScheme() + " " + url);
            // A URL with no scheme gives a null scheme, and the resulting exception is caught
            // below, so nothing is opened.
            String urlName = uri.getScheme().toLowerCase();
            if (!urlName.equals("http") && !urlName.equals("https")) {
                // 非http链接不处理
            }else if(uri.getPath().toLowerCase().endsWith(".apk")||Utils.isAPK(url)) // 安装包类型：后台下载并提示
            {
                //  处理下载
                long id = insertDownloadRecord(context, adEntity);
                Intent downloadApkInt = new Intent(
                        context.getApplicationContext(), DownloadService.class);
                downloadApkInt.putExtra("action", "b");
                downloadApkInt.putExtra("id", id);
                downloadApkInt.putExtra("dtimes", adEntity.dtimes);
                context.getApplicationContext().startService(downloadApkInt);
                // The service is started and also bound; mConnection unbinds as soon as the binder
                // arrives.
                context.getApplicationContext().bindService(downloadApkInt, mConnection, Context.BIND_AUTO_CREATE);
                Utils.showToast(context, "正在下载中...请稍候!");
            }
            else {
                // 不是apk文件类型的，打开AdActivity
                Intent adAct = new Intent(context, AdActivity.class);
                adAct.putExtra("st",adEntity.st);
                adAct.putExtra("url", url);

                if(!TextUtils.isEmpty(adEntity.dplink)){
                    adAct.putExtra("dplink", adEntity.dplink);
                }
                // 下载成功回调通知url
                if(!adEntity.downsucc.isEmpty())
                adAct.putExtra("downsucc ",adEntity.downsucc);
                // 安装成功回调通知url
                if(!adEntity.installsucc.isEmpty())
                adAct.putExtra("installsucc",adEntity.installsucc);

                // 应用激活回调通知url
                if(!adEntity.appactive.isEmpty())
                adAct.putExtra("appactive",adEntity.appactive);

                // Keys are added only for non-empty lists, so AdActivity sees them as absent
                // rather than empty.
                if(adEntity.kt.size()>0)
                adAct.putExtra("kt", adEntity.kt);
                //下载时间
                adAct.putExtra("dtimes", adEntity.dtimes);
                context.startActivity(adAct);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * 保存下载记录
     *
     * @return 记录id
     */
    public long insertDownloadRecord(Context context, AdEntity adEntity) {
        // 下载记录写入数据库
        Record record = new Record();
        // Copies the ad's download data into a Record; list fields are joined into single strings
        // with Utils.list2String. Returns the id from DatabaseUtils.insertRecord.
        record.setUrl(adEntity.lpg);
        record.setPkgName(adEntity.pkg);
        record.setCname(Utils.list2String(adEntity.cname));

        record.setIaction(adEntity.iaction);
        record.setDownsucc(Utils.list2String(adEntity.downsucc));
        record.setInstallsucc(Utils.list2String(adEntity.installsucc));
        record.setAppactive(Utils.list2String(adEntity.appactive));

        record.setApkmd5(adEntity.md5);
        record.setSin(adEntity.sin);
        record.setRpt(adEntity.rpt);

        record.setAppname(adEntity.appname);
        record.setAppicon(adEntity.appicon);
        return DatabaseUtils.insertRecord(context, record);
    }

    /**
     * Queues each URL at the queue head as task 257, with no result listener. An exception ends
     * the loop, so later URLs are not sent.
     */
    public void sendTrack(ArrayList<String> clickList) {
        SDKLog.e("INFO", getClass().getName() + "onpagestart-click: 上报");
        try {
            for (String url : clickList) {
                HttpUtil.AddTaskToQueueHead(url, 257, new ClickParser(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaced by AdView before each ad loads, so clicks always use the most recently loaded ad's
     * data.
     */
    private AdEntity adEntity;
    public WZAdWebViewCallback callback;

    public void setAdEntity(AdEntity adEntity) {
        this.adEntity = adEntity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private DownloadService.DownloadBinder mDownloadBinder;
    /**
     * Keeps the binder only until the connection is made, then unbinds at once; the service was
     * also started, so it keeps running.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mDownloadBinder = (DownloadService.DownloadBinder) iBinder;
            context.getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mDownloadBinder = null;
        }
    };
}
