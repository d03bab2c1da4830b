/*
 * Bridges JavaScript in an ad WebView to native handling. The page calls the annotated methods to
 * report dismissal, impressions and clicks, and the class forwards these events to whichever
 * listeners were set. A click stores the page's click string and notifies listeners. It then opens
 * the ad directly, or, when the ad's clktype is 1, first sends the landing URL as task 263 and
 * resumes in onResult or onError. The AdEntity given to setAd decides how the ad opens, and touch
 * coordinates from setTouchCoordinate are substituted into its URLs first.
 */
package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Registers itself as the listener for task 263, so that request's completion comes back to
 * onResult or onError on this object.
 */
public class JavaScriptInterface implements TaskEntity.OnResultListener {

    private Context mContext;
    private InterstitialAdListener interstitialAdListener;
    private SplashAdListener splashAdListener;
    private AdBannerListener adBannerListener;

    private AdNativeListener adNativeListener;

    private long databaseId = 0;
    /**
     * Holds the click string from the last adWebClick, so the asynchronous task 263 callbacks can
     * open it later, with __CLICK_ID__ filled in on success.
     */
    private String clickUrl;
    /**
     * Must be set through setAd before adWebClick is called, because the click path reads its
     * fields directly.
     */
    private AdEntity ad;
    /**
     * Set when a bind to DownloadService completes and cleared when the service disconnects.
     */
    private DownloadService.DownloadBinder mDownloadBinder;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
            // Unbinds as soon as the binder arrives, so each bind only captures it once; the
            // download service keeps running because it was also started with startService.
            mContext.getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };
    private WebViewOnClickCallBack webViewOnClickCallBack;

    //保存坐标
    private float dx = -999;
    private float dy = -999;
    private float ux = -999;
    private float uy = -999;

    @JavascriptInterface
    public void splashFinish() {
        if (splashAdListener != null)
            splashAdListener.onSplashAdDismiss();
        SDKLog.e("JavaScriptInterface--------->", "splashFinish");
    }

    @JavascriptInterface
    public void splashDismiss() {
        if (splashAdListener != null)
            splashAdListener.onSplashAdDismiss();
        SDKLog.e("JavaScriptInterface--------->", "splashClose");
    }

    @JavascriptInterface
    public void adWebClick(final String content) {
        clickUrl = content;
        SDKLog.e("JavaScriptInterface--------->", "adWebClick " + content);

        if (adBannerListener != null)
            adBannerListener.onAdClick();

        if (splashAdListener != null)
            splashAdListener.onSplashAdClick();

        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialAdClick();
        }
        changeUrlAndLpgByClikType(content);
    }

    /**
     * For clktype 1, the coordinate-substituted landing URL is queued at the head of the HTTP
     * queue as task 263 with a GdtParser, and the url argument is ignored. The ad opens only
     * later, when onResult or onError calls openMethod with the stored clickUrl.
     */
    private void changeUrlAndLpgByClikType(String url) {
        SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
        if (ad.clktype == 1) {
            HttpUtil.AddTaskToQueueHead(replace(ad.lpg), 263, new GdtParser(), this);
        } else {
            openMethod(url);
        }
    }


    /**
     * Dispatches on ad.act. Value 2 downloads an APK URL or shows AdActivity, 3 downloads unless
     * ad.pkg is installed and launches it otherwise, and 4 hands lpg to the system browser. Any
     * other value tries the deep link first. ad.lpg is overwritten with the coordinate-substituted
     * text for the duration and restored in finally, so every click fills fresh coordinates into
     * the same template.
     */
    private void openMethod(String url) {
        final String lpg = ad.lpg;
        try {
            ad.lpg = replace(lpg);
            if (ad.act == 2) {
                // Treated as a download when the URL ends in .apk or Utils.isAPK accepts it; the
                // default branch below also accepts .apk anywhere in the URL.
                if (ad.lpg.endsWith(".apk") || Utils.isAPK(ad.lpg)) {
                    // The database row id is what DownloadService receives, so the record must be
                    // inserted before the service is started.
                    long id = insertDownloadRecord(ad);
                    Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", id);
                    intent.putExtra("dtimes", ad.dtimes);
                    // The service is both started, so the download outlives this object, and
                    // bound, so mConnection can capture its binder.
                    mContext.getApplicationContext().startService(intent);
                    mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                    Utils.showToast(mContext, "正在下载中...请稍候!");

                } else {
                    // Each report list is added as an extra only when non-empty; the downsucc
                    // extra name carries a trailing space, the same spelling as
                    // ParserTags.downsucc.
                    Intent intent = new Intent(mContext, AdActivity.class);
                    intent.putExtra("url", ad.lpg);//广告地址
                    intent.putExtra("dtimes", ad.dtimes);
                    if (!TextUtils.isEmpty(ad.dplink)) {
                        intent.putExtra("dplink", ad.dplink);
                    }
                    //下载、安装、激活上报用的数据
                    if (!ad.downsucc.isEmpty()) {
                        intent.putExtra("downsucc ", ad.downsucc);
                    }
                    if (!ad.installsucc.isEmpty()) {
                        intent.putExtra("installsucc", ad.installsucc);
                    }
                    if (!ad.appactive.isEmpty()) {
                        intent.putExtra("appactive", ad.appactive);
                    }
                    mContext.startActivity(intent);
                }
            } else if (ad.act == 3) {
                // Act 3 decides by package name rather than URL: the APK is fetched only when
                // ad.pkg is not installed.
                if (!AppUtils.isPkgInstalled(mContext, ad.pkg)) {
                    long id = insertDownloadRecord(ad);

                    Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", id);
                    intent.putExtra("dtimes", ad.dtimes);
                    mContext.getApplicationContext().startService(intent);
                    mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                    Utils.showToast(mContext, "正在下载中...请稍候!");
                } else {
                    // If the installed package has no launcher entry, this returns null and
                    // nothing is opened.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(ad.pkg);
                    if (intent != null) {
                        // The flag lets startActivity work when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            } else if (ad.act == 4) {
                //调用系统浏览器
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app handles the URL, startActivity throws and the catch below logs it,
                // while lpg is still restored.
                Uri content_url = Uri.parse(ad.lpg);
                intent.setData(content_url);
                mContext.startActivity(intent);
            } else {
                Intent intent;
                boolean deepLinkOpened = false;
                // The deep link is used only when some installed app can resolve it; otherwise
                // deepLinkOpened stays false and the landing URL is used instead.
                if (!TextUtils.isEmpty(ad.dplink)) {
                    //检测dplink合法性
                    intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(ad.dplink));
                    if (intent != null && Utils.deviceCanHandleIntent(mContext, intent)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        mContext.startActivity(intent);
                        deepLinkOpened = true;
                    }
                }

                if (!deepLinkOpened) {
                    if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
                        long id = insertDownloadRecord(ad);

                        intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
                        intent.putExtra("action", "b");
                        intent.putExtra("id", id);
                        intent.putExtra("dtimes", ad.dtimes);
                        mContext.getApplicationContext().startService(intent);
                        mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                        Utils.showToast(mContext, "正在下载中...请稍候!");
                    } else {
                        intent = new Intent(mContext, AdActivity.class);
                        if (!TextUtils.isEmpty(ad.dplink)) {
                            intent.putExtra("dplink", ad.dplink);
                        }
                        intent.putExtra("dtimes", ad.dtimes);
                        intent.putExtra("url", ad.lpg);//广告地址
                        // Unlike the act 2 page, this one also receives st and, when it has
                        // entries, the kt keyword list.
                        intent.putExtra("st", ad.st);

                        //关键词传递
                        if (ad.kt.size() > 0) {
                            intent.putExtra("kt", ad.kt);
                        }

                        //激活上报用的字段
                        if (!ad.downsucc.isEmpty()) {
                            intent.putExtra("downsucc ", ad.downsucc);
                        }
                        if (!ad.installsucc.isEmpty()) {
                            intent.putExtra("installsucc", ad.installsucc);
                        }
                        if (!ad.appactive.isEmpty()) {
                            intent.putExtra("appactive", ad.appactive);
                        }
                        mContext.startActivity(intent);
                    }
                }
            }

            // Runs after any branch that did not throw. StringTokenizer treats each @ as a
            // delimiter and drops empty tokens, so "a@@b" reaches the callback as [a, b].
            if (webViewOnClickCallBack != null) {
                ArrayList<String> arrayList = new ArrayList<>();
                StringTokenizer st = new StringTokenizer(url, "@@");
                while (st.hasMoreTokens()) {
                    String temp = st.nextToken();
                    arrayList.add(temp);
                }
                webViewOnClickCallBack.onWebViewClick(arrayList);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Restores the unsubstituted value even when opening throws, so ad.lpg never keeps an
            // earlier click's coordinates.
            ad.lpg = lpg;
        }

    }


    /**
     * Copies the ad's download and report fields into a Record, joining each URL list into one
     * string, and returns the id DatabaseUtils gives the new row. Inside openMethod, lpg is
     * already coordinate-substituted when read here.
     */
    public long insertDownloadRecord(AdEntity ad) {

        Record record = new Record();
        record.setUrl(ad.lpg);
        record.setPkgName(ad.pkg);
        record.setCname(Utils.list2String(ad.cname));
        record.setIaction(ad.iaction);
        record.setDownsucc(Utils.list2String(ad.downsucc));
        record.setInstallsucc(Utils.list2String(ad.installsucc));
        record.setAppactive(Utils.list2String(ad.appactive));
        record.setApkmd5(ad.md5);
        record.setSin(ad.sin);
        record.setRpt(ad.rpt);
        record.setAppname(ad.appname);
        record.setAppicon(ad.appicon);

        return DatabaseUtils.insertRecord(mContext, record);
    }

    /**
     * Only the context is required; listeners and the ad arrive through setters, and any listener
     * left null is skipped.
     */
    public JavaScriptInterface(Context c) {
        this.mContext = c;
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public void setBannerListener(AdBannerListener listener) {
        this.adBannerListener = listener;
    }

    public void setAdNativeListener(AdNativeListener listener) {
        this.adNativeListener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener o) {
        this.interstitialAdListener = o;
    }

    public void setAd(AdEntity ad) {
        this.ad = ad;
    }


    @JavascriptInterface
    public void setShowUrl(String content) {

        SDKLog.e("JavaScriptInterface--------->", "setShowUrl " + content);
        try {
            ArrayList<String> showList = new ArrayList<String>();
            StringTokenizer st = new StringTokenizer(content, "@@");
            while (st.hasMoreTokens()) {
                String temp = st.nextToken();
                showList.add(temp);
            }
            SDKLog.e("info", "JavaScriptInterface--------->过滤前showList.size " + showList.size());
            ArrayList<String> filteratedData = Utils.filterImpData(showList, Constants.imp_send);
            SDKLog.e("info", "JavaScriptInterface--------->过滤后showList.size " + filteratedData.size());
            sendTrack(filteratedData);
        } catch (Exception e) {

        }
    }

    /**
     * Queues each URL at the head of the HTTP queue as task 260 with a ClickParser and no
     * listener, so results are not observed here; an empty list sends nothing.
     */
    public void sendTrack(ArrayList<String> showList) {

        SDKLog.e("info", "JavaScriptInterface--js setShowUrl--显示上报--");
        try {
            for (String url : showList) {
                SDKLog.e("info", "JavaScriptInterface--js setShowUrl--显示上报url:--" + url);
                HttpUtil.AddTaskToQueueHead(url, 260, new ClickParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWebViewOnClickCallBack(WebViewOnClickCallBack webViewOnClickCallBack) {
        this.webViewOnClickCallBack = webViewOnClickCallBack;
    }

    /**
     * Must run before the click reaches adWebClick, since replace reads these fields only when the
     * ad opens.
     */
    public void setTouchCoordinate(float down_x, float down_y, float up_x, float up_y) {
        dx = down_x;
        dy = down_y;
        ux = up_x;
        uy = up_y;
    }

    /**
     * 替换点击坐标等信息
     */
    String replace(String url) {
        SDKLog.e(this.getClass().getName(), "replace-坐标" + dx + ":" + dy + ":" + ux + ";" + uy);
        return url.replaceAll("IT_CLK_PNT_DOWN_X", "" + dx)
                .replaceAll("IT_CLK_PNT_DOWN_Y", "" + dy)
                .replaceAll("IT_CLK_PNT_UP_X", "" + ux)
                .replaceAll("IT_CLK_PNT_UP_Y", "" + uy);
    }

    /**
     * Only a GdtEntity whose ret is "0" and whose click id is non-empty changes anything. That id
     * fills __CLICK_ID__ in the stored click string and in every report list, and ad.lpg becomes
     * the destination link chosen with ad.noxy. Otherwise the ad opens with its original values.
     */
    @Override
    public void onResult(Object o) {
        TaskEntity taskEntity = (TaskEntity) o;
        if (263 == taskEntity.taskId) {
            GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
            SDKLog.e("clktype", "替换前 ----:" + clickUrl.toString());
            if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0")) {
                if (!TextUtils.isEmpty(gdtEntity.getClickid())) {
                    SDKLog.e("clktype", "-----  替换 ----:");
                    clickUrl = clickUrl.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                    ad.downsucc = Utils.replaceClickId(ad.downsucc, gdtEntity.getClickid());
                    ad.installsucc = Utils.replaceClickId(ad.installsucc, gdtEntity.getClickid());
                    ad.appactive = Utils.replaceClickId(ad.appactive, gdtEntity.getClickid());
                    ad.lpgclick = Utils.replaceClickId(ad.lpgclick, gdtEntity.getClickid());
                    ad.lpgclose = Utils.replaceClickId(ad.lpgclose, gdtEntity.getClickid());
                    ad.lpg = gdtEntity.getDstlink(ad.noxy);
                }
            }
            SDKLog.e("clktype", "替换后 ----:" + clickUrl.toString());
            openMethod(clickUrl);
        }
    }

    @Override
    public void onError(Object o) {
        TaskEntity taskEntity = (TaskEntity) o;
        if (263 == taskEntity.taskId) {
            SDKLog.e("clktype", "请求出错直接打开 ----:");
            openMethod(clickUrl);
        }
    }
}
