/*
 * Coordinates interstitial, video and banner ad plugins held by AdvertManager. It sets them up
 * once online configuration is available and builds, per ad type, an ordered playlist of ad codes
 * with play caps and weighted shares. Each type is shown by trying codes from the head of its
 * playlist and falling through to the next code on failure. Each counted play raises per-code and
 * per-type totals and re-sorts that playlist, so under-served codes move forward. One shared
 * instance holds all playlists, counters and banner rotation state, and init must run before the
 * show methods have any codes to use. Lifecycle callbacks are forwarded to every plugin, and
 * events reach callers, analytics and broadcasts.
 */
package com.drateno.advert.helper;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.drateno.advert.AdvertLifecycle;
import com.drateno.advert.BaseAdvert;
import com.drateno.advert.banner.BannerAdvert;
import com.drateno.advert.banner.BannerListener;
import com.drateno.advert.manager.AdvertManager;
import com.drateno.advert.manager.AdvertManager.AdvertType;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.interstitial.InterstitialAdvert;
import com.drateno.advert.interstitial.InterstitialListener;
import com.drateno.advert.interstitial.InterstitialReloadListener;
import com.drateno.advert.list.AdvertItem;
import com.drateno.advert.list.AdvertListUtil;
import com.drateno.advert.list.AdvertListUtil.AdvertListType;
import com.drateno.advert.config.AdvertSwitch;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.video.VideoAdvert;
import com.drateno.advert.video.VideoListener;
import com.drateno.advert.video.VideoReloadListener;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.analytics.facade.AnalyticsFacade;
import com.drateno.analytics.util.SdCardStorage;
import com.drateno.common.util.Logger;
import com.drateno.common.util.VersionUtil;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.base.app.tracker.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告模块帮助类，核心代码
 *
 */

public class AdvertHelper implements AdvertLifecycle {

    // 缓存Index由低到高依次展示的插屏广告codes
    private ArrayList<String> interstitialCodes = new ArrayList<String>();
    // 缓存Index由低到高依次展示的插屏广告beans
    private ArrayList<AdvertBean> interstitialBeans = new ArrayList<AdvertBean>();
    // 插屏广告总的播放的次数
    private int interstitialPlayCount = 0;
    // 缓存上一次插屏广告展示的时间戳，如果间隔小于在线参数中的时间则返回
    private long lastInterstitialTime = 0;

    // 缓存Index由低到高依次展示的视频广告codes
    private ArrayList<String> videoCodes = new ArrayList<String>();
    // 缓存Index由低到高依次展示的视频广告beans
    private ArrayList<AdvertBean> videoBeans = new ArrayList<AdvertBean>();

    // 缓存Index由低到高依次展示的banner广告码
    private ArrayList<String> bannerCodes = new ArrayList<String>();
    // 缓存Index由低到高依次展示的banner广告beans
    private ArrayList<AdvertBean> bannerBeans = new ArrayList<AdvertBean>();

    // video广告总的播放次数
    private int videoPlayCount = 0;
    // banner广告总的播放次数
    private int bannerPlayCount = 0;
    // 广告列表是否已被加载
    private boolean playlistLoaded = false;

    /**
     * Set only when init registers the online-config receiver. onDestroy unregisters the receiver
     * only while this is true, then clears it, so a second onDestroy does not unregister again.
     */
    private boolean receiverRegistered = false;

    /**
     * Stored by init and read by initAdverts, which does no setup and only logs a warning while
     * this is empty.
     */
    private String gameAppkey = "";
    /**
     * The activity passed to the first init call. initAdverts, the delayed resume in the receiver
     * and validateAdapters all use it, and later init calls return before they could replace it.
     */
    private Activity activity;
    /**
     * Created lazily by getInstance. That method is synchronized, so two threads making the first
     * call at once still share one object and one set of playlists.
     */
    private static AdvertHelper instance;
    private AdvertHelper() {
    }

    /**
     * 获取Helper对象
     */
    public static synchronized AdvertHelper getInstance() {
        if (instance == null) {
            instance = new AdvertHelper();
        }
        return instance;
    }

    /**
     * 用于Activity启动时调用初始化
     */
    public void init(final Activity activity, String appkey) {
        // The initialized flag makes init do its work at most once per instance. Any later call
        // only logs and returns, whatever activity or key it passes, so a new key or activity is
        // never picked up.
        if (initialized) {
            Logger.verbose("Yodo1Advert 已初始化完成 ");
            return;
        } else {
            initialized = true;
        }
        gameAppkey = appkey;
        this.activity = activity;
        // Logging is switched on when the file ".drateno" read through SdCardStorage contains
        // "openYodo1Log".
        String debugStr = SdCardStorage.readFromSdCard(".drateno");
        if (!TextUtils.isEmpty(debugStr) && debugStr.contains("openYodo1Log")) {
            Logger.setDebugEnabled(true);
            Logger.setInfoEnabled(true);
            Logger.debug("开启Yodo1Log，打开测试模式");
        }
        // The version name is read from version.properties only so it can be logged.
        String advertVersion = VersionUtil.getInstance().getProperty(activity,
                "version.properties", "versionname");
        Logger.info("Yodo1Advert 当前SDK版本号为 ： " + advertVersion);
        ActivityTracker.getInstance().register(activity);
        // Analytics setup is posted to the UI thread with the key given here. initAdverts calls
        // AnalyticsFacade.init again later with the stored key, once the plugins are being set up.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsFacade.init(activity, appkey);
            }
        });

        // 注册在线参数回调监听
        OnlineConfigManager onlineConfigManager = OnlineConfigManager.getInstance();
        onlineConfigManager.init(activity, appkey);
        // With cached config data, ads are set up at once. Without it, setup waits for the
        // broadcast the receiver below listens for, and nothing can be shown until then because
        // the playlists stay empty.
        if (!onlineConfigManager.hasConfigData()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.drateno.broadcastreceiverregister.OnlineConfig");
            filter.setPriority(Integer.MAX_VALUE);
            activity.registerReceiver(onlineConfigReceiver, filter);
            receiverRegistered = true;

        } else {
            Logger.debug("Yodo1OnlineConfig 本地有相关数据，初始化广告");
            initAfterConfig();
        }
    }

    /**
     * Runs setup when the online-config broadcast arrives. It then resumes every plugin 500 ms
     * later through a Handler bound to the looper of the thread running onReceive. The lifecycle
     * onResume skips resumeAdverts while no config data exists, so without this call the plugins
     * created by initAdverts would miss their first onResume.
     */
    private BroadcastReceiver onlineConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Yodo1OnlineConfig  接收到广播，初始化广告");
            Logger.debug("Yodo1AdvertHelper  在线参数已经获取，初始化广告");
            initAfterConfig();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resumeAdverts(activity);
                }
            }, 500);
        }
    };

    /**
     * Starts a short thread whose only work is posting initAdverts to the UI thread. initAdverts
     * therefore always runs on the UI thread, and it runs after the current call returns rather
     * than inside it.
     */
    private void initAfterConfig() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        initAdverts();
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Set at the start of the first init call, before any setup work, so a second call made while
     * setup is still pending is rejected as well.
     */
    private boolean initialized = false;

    /**
     * Does nothing but log unless gameAppkey is non-empty. Otherwise it resets the three per-type
     * totals, builds the playlists once, and calls onCreate on every plugin of every type. It then
     * starts a reload for each interstitial and video plugin so they can be cached before the
     * first show, while banner plugins are only reported to analytics.
     */
    private void initAdverts() {
        if (TextUtils.isEmpty(gameAppkey)) {
            Logger.warn("gameAppkey is null...");
        } else {
            AnalyticsFacade.init(activity, gameAppkey);
            AdvertManager.getInstance().init(activity);
            AnalyticsFacade.trackEvent("InterstitialAdInit", "", "");
            AnalyticsFacade.trackEvent("VideoAdInit", "", "");
            AnalyticsFacade.trackEvent("BannerAdInit", "", "");
            // Only the per-type totals are reset here. Per-bean play counts are left alone because
            // loadAdvertPlayList builds the beans on its first call only.
            interstitialPlayCount = 0;
            videoPlayCount = 0;
            bannerPlayCount = 0;
            loadAdvertPlayList(activity);
            AdvertType[] types = AdvertType.values();
            for (AdvertType type : types) {
                for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                        .getAdverts(type).entrySet()) {
                    if (null != entry.getValue()) {
                        entry.getValue().onCreate(activity);
                        Logger.debug("Yodo1AdvertHelper  初始化广告  : " + type.name() + "  "
                                + entry.getValue().getAdvertCode());

                        if (entry.getValue() instanceof InterstitialAdvert) {
                            AnalyticsFacade.trackEvent("InterstitialAdInitChannel",
                                    entry.getKey(), "");
                            reloadInterstitialAdvert((InterstitialAdvert) entry.getValue(),
                                    activity, entry.getKey());
                        } else if (entry.getValue() instanceof VideoAdvert) {
                            AnalyticsFacade.trackEvent("VideoAdInitChannel", entry.getKey(), "");
                            reloadVideoAdvert((VideoAdvert) entry.getValue(), activity,
                                    entry.getKey());
                        } else if (entry.getValue() instanceof BannerAdvert) {
                            AnalyticsFacade.trackEvent("BannerAdInitChannel", entry.getKey(), "");
                        }

                    }
                }
            }

            // The adapter checks run on a separate thread and only when the openLog flag is set,
            // so they never delay the UI-thread setup above.
            if (Yodo1Advert.openLog) {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        validateAdapters(activity);
                    }
                });
                thread.start();

            }

        }
    }

    // 校验所有广告插件的适配器
    public void validateAdapters(Activity activity) {

        // Visits every plugin of every type and asks it to validate its adapter. A null activity
        // skips all of them, and a null plugin entry is passed over.
        for (AdvertType type : AdvertType.values()) {
            for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                    .getAdverts(type).entrySet()) {
                if (null != entry.getValue() && activity != null) {
                    entry.getValue().validateAdsAdapter(activity);
                }
            }
        }
    }

    public void loadAdvertPlayList(Context context) {
        Logger.debug("Yodo1AdvertHelper, loadAdvertPlayList call ...");
        // The playlistLoaded flag makes this build the three lists at most once. Later calls only
        // log, so a repeated setup never appends duplicate codes to the lists.
        if (playlistLoaded == true) {
            Logger.debug("Yodo1AdvertHelper, loadAdvertPlayList 确保广告列表只初始化一次");
        } else {
            playlistLoaded = true;
            initAdvertList(AdvertListType.Platform_InterstitialAd);
            initAdvertList(AdvertListType.Platform_VideoAd);
            initAdvertList(AdvertListType.Platform_BannerAd);
        }
    }

    /**
     * 初始化广告列表
     */
    private void initAdvertList(AdvertListType listType) {
        // Reads the configured items for one ad type and appends, in item order, one bean to that
        // type's bean list and its code to that type's playlist.
        List<AdvertItem> items = null;
        Logger.debug("Yodo1AdvertHelper, initAdvertList call ...");
        items = AdvertListUtil.getAdvertItems(listType);
        ArrayList<AdvertBean> advertList = null;
        ArrayList<String> playlist = null;
        // 1. 寻找当前广告类型的列表引用
        switch (listType) {
            case Platform_InterstitialAd:
                // 适配插屏广告列表
                advertList = interstitialBeans;
                playlist = interstitialCodes;
                break;
            case Platform_VideoAd:
                advertList = videoBeans;
                playlist = videoCodes;
                break;
            case Platform_BannerAd:
                advertList = bannerBeans;
                playlist = bannerCodes;
                break;
            // Any other list type logs and returns with every list untouched.
            default:
                Logger.info("Yodo1AdvertHelper, 初始化播放列表异常， 传入的AdvertType不正确, advertType="
                        + listType);
                return;
        }

        // 计算总的展示数据
        float total = 0;
        // Sums each share that is present and not the text "-1". The sum is the denominator that
        // turns each raw share into a fraction of one below.
        for (int i = 0; i < items.size(); i++) {
            String percentage = items.get(i).getPercentage();
            if (!TextUtils.isEmpty(percentage) && !percentage.equals("-1")) {
                float ratio = Float.valueOf(percentage);
                total += ratio;
            }

        }

        // 2. 将在线参数中的广告Code加入列表中

        for (int i = 0; i < items.size(); i++) {
            // Example: shares "30", "10" and empty give a total of 40, so the three beans get
            // percentage 0.75, 0.25 and -1. A share of "0" stays 0, which sortAdverts treats as
            // top priority. The index is one-based.
            AdvertBean bean = new AdvertBean();
            bean.code = items.get(i).getCode();
            bean.index = i + 1;
            // The cap is parsed from the item text with Integer.valueOf, so text that is not an
            // integer throws NumberFormatException here. A cap of -1 means no cap in sortAdverts.
            bean.maxPlayCount = Integer.valueOf(items.get(i).getMaxPlayCount());
            float ratio = TextUtils.isEmpty(items.get(i).getPercentage()) ? -1
                    : Float.valueOf(items.get(i).getPercentage());
            if (ratio != -1) {
                bean.percentage = ratio / total;
                Logger.debug("Yodo1AdvertHelper,  ratio : " + ratio + "   total :" + total);
            } else {
                bean.percentage = -1;
            }
            Logger.debug("Yodo1AdvertHelper,  bean : " + bean.code + "   " + bean.percentage);
            advertList.add(bean);
            // The playlist starts in the configured order. It is reordered only by sortAdverts,
            // after recordPlay counts a play.
            playlist.add(advertList.get(i).code);
            Logger.debug("Yodo1AdvertHelper, 初始化" + listType + "的播放列表, 序列" + bean.index + ":"
                    + playlist.get(i));
        }
        Logger.verbose("Yodo1AdvertHelper, 初始化" + listType + "播放列表：" + playlist.toString());
    }

    /**
     * 进行优先级播放排序
     */
    private void sortAdverts(ArrayList<AdvertBean> advertList, ArrayList<String> playlist,
                             int playcount) {
        // Rebuilds the playlist in place from the beans. Codes at their cap are left out; codes
        // with share 0 go first, in list order; then come codes whose played fraction is below
        // their share; then the remaining codes. The only caller, recordPlay, raises playcount
        // before calling, so it is at least one here and the division below has a non-zero
        // divisor.
        Logger.debug("Yodo1AdvertHelper, sortAdvert call ...");
        if (null == playlist) {
            playlist = new ArrayList<String>();
        } else {
            // recordPlay passes the field list, so clearing and refilling it in place is what lets
            // the show methods see the new order.
            playlist.clear();
        }
        List<String> maxedOutCodes = new ArrayList<String>();
        List<String> shareReachedCodes = new ArrayList<String>();
        List<AdvertBean> weightedBeans = new ArrayList<AdvertBean>();

        // Example: a bean with cap 2 and playCount 2 fails the cap test and is kept out of this
        // playlist and of every later one, because play counts only grow.
        for (int i = 0; i < advertList.size(); i++) {
            AdvertBean bean = advertList.get(i);

            Logger.debug("Yodo1AdvertHelper, " + bean.code + "   播放次数为 : " + bean.playCount);
            Logger.debug("Yodo1AdvertHelper, " + bean.code + "   最大播放次数为 : " + bean.maxPlayCount);
            // 未达到最大播放次数
            if (bean.maxPlayCount == -1 || bean.playCount < bean.maxPlayCount) {
                // A share of exactly 0 puts the code ahead of all weighted codes for as long as it
                // stays under its cap.
                if (bean.percentage == 0) {
                    // 放入高级播放列表
                    playlist.add(bean.code);
                    Logger.debug("Yodo1AdvertHelper, " + bean.code + " 放入对首 ");
                } else {
                    Logger.debug("Yodo1AdvertHelper, " + bean.code + " 需进入排序队列 ");
                    // 放入可排序列表中
                    weightedBeans.add(bean);
                }
            } else {
                // 播放次数超过最大播放次数
                maxedOutCodes.add(bean.code);
                Logger.debug("Yodo1AdvertHelper, " + bean.code + " 已播放至最大播放次数  播放次数为 : "
                        + bean.maxPlayCount);
            }
        }

        // Worked case: the type total is 4. Bean A has share 0.75 and 2 plays, so 2/4 = 0.5 < 0.75
        // and A is queued. Bean B has share 0.25 and 2 plays, so 0.5 is not below 0.25 and B goes
        // to the tail. A share of -1 always lands in the tail, since a played fraction is never
        // negative.
        for (int i = 0; i < weightedBeans.size(); i++) {
            AdvertBean bean = weightedBeans.get(i);
            float percentage_played = (float) bean.playCount / (float) playcount;
            Logger.debug("Yodo1AdvertHelper, " + bean.code + " percentage_played : "
                    + percentage_played);
            Logger.debug("Yodo1AdvertHelper, " + bean.code + " bean.percentage : " + bean.percentage);
            if (percentage_played < bean.percentage) {
                playlist.add(bean.code);
            } else {
                shareReachedCodes.add(bean.code);
            }
        }
        // Codes that have reached their share stay playable, but only after every under-served
        // code, in their original relative order.
        if (shareReachedCodes.size() > 0) {
            playlist.addAll(shareReachedCodes);
        }
        if (maxedOutCodes.size() > 0)
            Logger.debug("Yodo1AdvertHelper,  超过最大播放次数的广告列表 : " + maxedOutCodes.toString());

        Logger.debug("Yodo1AdvertHelper,  排序后 playList : " + playlist.toString());
    }

    /**
     * 设置Banner位置
     */
    public void setBannerAlign(final Activity activity, final int align) {
        // Applies the alignment to each banner plugin named in bannerCodes, each one on the UI
        // thread. It returns early when no banner plugins are registered, and a code without a
        // plugin is only logged.
        if (AdvertManager.getInstance().getAdverts(AdvertType.Banner) == null
                || AdvertManager.getInstance().getAdverts(AdvertType.Banner).size() == 0) {
            Logger.info("Yodo1AdvertHelper,  播放中断， 在线参数未配置");
            return;
        }
        Logger.debug("Yodo1AdvertHelper, SetBannerAlign call ...");
        for (int i = 0; i < bannerCodes.size(); i++) {
            final String advertCode = bannerCodes.get(i);
            final BannerAdvert advertPlugin = (BannerAdvert) AdvertManager.getInstance()
                    .getAdverts(AdvertType.Banner).get(advertCode);
            if (advertPlugin != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        advertPlugin.setBannerAlign(activity, align);
                    }
                });
            } else {
                Logger.debug("Yodo1AdvertHelper, error, advertCode为" + advertCode + "的广告没有引入");
            }
        }
    }

    /**
     * Sends "com.drateno.advert.broadcast" with the extras "event" ("DisPlay", "Click", "Close",
     * "Finish" or "ShowFailed") and "advertCode" for each ad event.
     */
    private void sendAdvertBroadcast(Context context, String event, String advertCode) {
        Intent intent = new Intent();
        intent.setAction("com.drateno.advert.broadcast");
        intent.putExtra("event", event);
        intent.putExtra("advertCode", advertCode);
        // A plain sendBroadcast, so every receiver registered for the action gets the intent, with
        // no ordering and no result.
        context.sendBroadcast(intent);
    }

    /**
     * 显示BannerAd广告
     */
    public void showBannerAd(final Activity activity, final BannerCallback callback) {
        // Starts a banner rotation. It hides any shown banner, clears bannerHidden and raises
        // bannerGeneration so an older rotation ends at its next timer tick. It then checks the
        // plugins, the switch and the playlist, and shows codes from the head of bannerCodes
        // through one listener that carries the rotation state. A failure before the first attempt
        // goes to the callback at once.
        Logger.debug("Yodo1AdvertHelper, showBannerAd call ...");
        hideBanner(activity);
        AnalyticsFacade.trackEvent("BannerAdShow", "", "");
        bannerHidden = false;
        bannerGeneration++;
        if (AdvertManager.getInstance().getAdverts(AdvertType.Banner) == null
                || AdvertManager.getInstance().getAdverts(AdvertType.Banner).size() == 0) {
            Logger.info("Yodo1AdvertHelper, 播放中断， 在线参数未配置");
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NO_SUPPORT);
            return;
        }
        if (!AdvertSwitch.isBannerEnabled()) {
            Logger.debug("Yodo1AdvertHelper, 播放中断， 在线参数开关关闭");
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_SWITCHCLOSE);
            return;
        }
        // The switch time is read once per call, so a running rotation keeps its interval even if
        // the configuration changes later.
        final long switchtime = AdvertSwitch.getBannerSwitchTime();
        if (bannerCodes == null || bannerCodes.size() <= 0) {
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return;
        }
        Logger.debug("Yodo1AdvertHelper, playlist_banner = " + bannerCodes.toString());
        // 从播放列表的第一个广告开始展示
        String advertCode = bannerCodes.get(0);
        // One listener object is passed to every showBannerByChannel call of this rotation, so
        // index, generation, displayTime and retried persist across codes and ticks.
        showBannerByChannel(activity, advertCode, switchtime, new BannerListener() {
            private int index = 0;
            // Captured when the rotation starts. A later showBannerAd raises the field, and the
            // mismatch makes this rotation stop at its next timer event.
            private final int generation = bannerGeneration;
            private long displayTime = 0L;// 广告展示时间
            private boolean retried = false;// 是否有广告已正常轮播过

            @Override
            public void onEvent(int eventCode, String advertCode) {
                Logger.debug("Yodo1AdvertHelper, ShowBanner , eventCode = " + eventCode
                        + ", advertCode = " + advertCode);
                // These event codes come from showBannerByChannel: 0 closed, 2 clicked, 5
                // displayed, and 4 meaning the switch time after a display has elapsed.
                switch (eventCode) {
                    case 0:
                        callback.onBannerClosed();
                        hideBanner(activity);
                        sendAdvertBroadcast(activity, "Close", advertCode);
                        break;
                    case 2:
                        AnalyticsFacade.trackEvent("BannerAdClickChannel", advertCode, "");
                        callback.onBannerClicked();
                        sendAdvertBroadcast(activity, "Click", advertCode);
                        break;
                    case 4:
                        // The timer event ends the loop if the user hid or removed the banner, or
                        // if a newer showBannerAd call began another rotation.
                        if (bannerHidden || generation != bannerGeneration) {
                            Logger.debug("Yodo1AdvertHelper,Banner 广告隐藏或者关闭  中止循环");
                        } else {
                            retried = true;
                            String nextCode;
                            Logger.debug("Yodo1AdvertHelper，Time2 == "
                                    + System.currentTimeMillis() + "   " + advertCode);
                            Logger.debug("Yodo1AdvertHelper，Time3 == "
                                    + (System.currentTimeMillis() - displayTime) + "   "
                                    + advertCode);
                            Logger.debug("Yodo1AdvertHelper，正常播放  advertCode == " + advertCode);
                            // Rotation example with three codes: index 0, then 1, then 2, then
                            // back to 0. The index walks bannerCodes as it stands at each tick,
                            // and recordPlay may have re-sorted that list after the last display.
                            if (index < bannerCodes.size() - 1) {
                                index += 1;
                                nextCode = bannerCodes.get(index);
                                Logger.debug("Yodo1AdvertHelper,正常播放,播放下一顺位的广告  nextCode == "
                                        + nextCode);
                            } else {
                                index = 0;
                                nextCode = bannerCodes.get(index);
                                Logger.debug("Yodo1AdvertHelper,正常播放, 全部播放完毕, 重新开始播 nextCode == "
                                        + nextCode);
                            }
                            hideBanner(activity);
                            showBannerByChannel(activity, nextCode, switchtime, this);
                        }
                        break;
                    case 5:
                        AnalyticsFacade.trackEvent("BannerAdShow", advertCode, "success");
                        AnalyticsFacade.trackEvent("BannerAdShowChannel", advertCode, "success");
                        // displayTime only feeds the timing logs.
                        displayTime = System.currentTimeMillis();
                        Logger.debug("Yodo1AdvertHelper，Time1 == " + displayTime + "   " + advertCode);
                        callback.onBannerShow();
                        Logger.info("Yodo1AdvertHelper, showBannerAd " + advertCode
                                + "   Banner广告展示成功");
                        sendAdvertBroadcast(activity, "DisPlay", advertCode);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String advertCode) {
                sendAdvertBroadcast(activity, "ShowFailed", advertCode);
                AnalyticsFacade.trackEvent("BannerAdShowChannel", advertCode, "fail");
                // After a failure the next code is tried at once. At the end of the list, the
                // rotation restarts from code 0 only if it has switched after a successful display
                // since the last restart. Otherwise the caller gets a load failure and the loop
                // ends.
                if (index < bannerCodes.size() - 1) {
                    index += 1;
                    String nextCode = bannerCodes.get(index);
                    Logger.debug("Yodo1AdvertHelper, 播放异常  nextCode == " + nextCode);
                    showBannerByChannel(activity, nextCode, switchtime, this);
                } else {
                    Logger.info("Yodo1AdvertHelper, 播放异常  banner展示失败 ...");
                    if (!retried) {
                        callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    } else {
                        // Cleared so that a full pass with no successful switch after this restart
                        // ends the loop with a failure instead of another restart.
                        retried = false;
                        index = 0;
                        String nextCode = bannerCodes.get(index);
                        hideBanner(activity);
                        Logger.debug("Yodo1AdvertHelper, 播放异常  重头开始播 ");
                        showBannerByChannel(activity, nextCode, switchtime, this);
                    }
                }
            }
        });
    }

    /**
     * 根据渠道播放广告
     */
    private void showBannerByChannel(final Activity activity, final String advertCode, final long switchTime, final BannerListener listener) {
        // Shows one banner code. An empty code, a code whose plugin has no loaded banner, or a
        // code with no plugin fails through listener.onFailed with code 0 on the calling thread.
        // Otherwise the plugin shows on the UI thread, and its events are translated for the
        // rotation listener.
        Logger.debug("Yodo1AdvertHelper, showBannerAdByChannel call ..." + advertCode);
        if (TextUtils.isEmpty(advertCode)) {
            Logger.info("Yodo1AdvertHelper, show error, 传入的advertCode为空");
            listener.onFailed(0, "advertCode为空", "");
            return;
        }
        AnalyticsFacade.trackEvent("BannerAdShowChannel", advertCode, "");
        if (isBannerLoaded(advertCode)) {
            final BannerAdvert advertPlugin = (BannerAdvert) AdvertManager.getInstance()
                    .getAdverts(AdvertType.Banner).get(advertCode);
            if (advertPlugin != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        advertPlugin.showBanner(activity, new BannerListener() {
                            @Override
                            public void onEvent(int eventCode, String advertCode) {
                                Logger.debug("Yodo1AdvertHelper, showBannerAdByChannel callback, eventCode = "
                                        + eventCode + ", advertCode = " + advertCode);
                                // Plugin event 4 (displayed) is counted by recordPlay and re-sent
                                // as 5, and a timer re-sends the code as 4 once switchTime has
                                // passed. Only plugin events 0, 2 and 4 are forwarded; any other
                                // event is dropped.
                                switch (eventCode) {
                                    case 0:
                                        listener.onEvent(0, advertCode);
                                        break;
                                    case 2:
                                        listener.onEvent(2, advertCode);
                                        break;
                                    case 4:
                                        recordPlay(AdvertType.Banner, advertCode);
                                        listener.onEvent(5, advertCode);
                                        Logger.debug("Yodo1AdvertHelper, showBannerAdByChannel 切换时间 = " + switchTime);
                                        // Example: with a switch time of 30000, the rotation
                                        // listener receives event 4 thirty seconds after it
                                        // received event 5 for the same code.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onEvent(4, advertCode);
                                            }
                                        }, switchTime);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg, String advertCode) {
                                Logger.info("Yodo1AdvertHelper, " + advertCode
                                        + "的Banner广告展示失败, 错误原因可能为: " + errorMsg
                                        + ", errorCode = " + errorCode);
                                // The plugin's own error code is replaced with 0 before it is
                                // forwarded; the message and code are kept.
                                listener.onFailed(0, errorMsg, advertCode);
                            }
                        });
                    }
                });
            } else {
                Logger.info("Yodo1AdvertHelper, error, advertCode为" + advertCode + "的广告没有引入");
                listener.onFailed(0, "广告没有引入", advertCode);
            }
        } else {
            Logger.info("Yodo1AdvertHelper, " + advertCode + "的Banner广告展示失败, 错误原因为预加载失败 ");
            listener.onFailed(0, "预加载失败", advertCode);
        }
    }

    /**
     * 检测渠道banner是否加载好
     */
    public boolean isBannerLoaded(String advertCode) {

        // True only when a plugin is registered under the code and reports a loaded banner. An
        // unknown code gives false.
        final BannerAdvert advertPlugin = (BannerAdvert) AdvertManager.getInstance()
                .getAdverts(AdvertType.Banner).get(advertCode);
        if (advertPlugin != null && advertPlugin.hasLoadBanner() == true) {
            return true;
        }
        return false;
    }

    /**
     * 展示Interstitial广告
     */
    public boolean showInterstitialAd(final Activity activity, final InterstitialCallback callback) {
        // Checks run in order: network, registered plugins, switch, minimum interval, non-empty
        // playlist. The first one that fails reports its error code and returns false. A return of
        // true means only that a show attempt began; the outcome arrives through the callback.
        Logger.debug("Yodo1AdvertHelper, showInterstitialAd call ...");
        AnalyticsFacade.trackEvent("InterstitialAdShow", "", "");
        if (!isNetworkAvailable(activity)) {
            Logger.info("Yodo1AdvertHelper, 当前网络不可用");
            AnalyticsFacade.trackEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }

        if (AdvertManager.getInstance().getAdverts(AdvertType.Interstitial) == null
                || AdvertManager.getInstance().getAdverts(AdvertType.Interstitial).size() == 0) {
            Logger.info("Yodo1AdvertHelper, 播放中断， 在线参数未配置");
            AnalyticsFacade.trackEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NO_SUPPORT);
            return false;
        }
        if (!AdvertSwitch.isInterstitialEnabled()) {
            Logger.info("Yodo1AdvertHelper, 播放中断， 在线参数开关关闭");
            AnalyticsFacade.trackEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_SWITCHCLOSE);
            return false;
        }
        long interstitialInterval = AdvertSwitch.getInterstitialInterval();
        // Example: with an interval of 30000 ms and the last display 20000 ms ago, 20000 < 30000,
        // so the call fails with the interval code. lastInterstitialTime starts at 0, so before
        // any display this check passes.
        if (System.currentTimeMillis() - lastInterstitialTime < interstitialInterval) {
            Logger.info("Yodo1AdvertHelper, 播放中断, 未达到指定的时间间隔");
            AnalyticsFacade.trackEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_MISS_INTERVAL);
            return false;
        }
        if (interstitialCodes == null || interstitialCodes.size() <= 0) {
            Logger.debug("Yodo1AdvertHelper, 播放失败, 播放列表为空");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }
        String advertCode = interstitialCodes.get(0);
        AnalyticsFacade.trackEvent("InterstitialAdShowChannel", advertCode, "");
        Logger.debug("Yodo1AdvertHelper, playlist_intersital  " + interstitialCodes.toString()
                + "   " + advertCode);
        // The listener's index follows interstitialCodes. Each failure moves on to the next code,
        // and the callback hears of a failure only after the last code has failed.
        showInterstitialByChannel(activity, advertCode, new InterstitialListener() {
            private int index = 0;
            private boolean finished = false;

            @Override
            public void onEvent(int eventCode, final String advertCode) {
                Logger.debug("Yodo1AdvertHelper, showInterstitialAd callback, event = "
                        + eventCode + ", advertCode = " + advertCode);
                String interstitialResult = null;
                switch (eventCode) {
                    case 0:
                        sendAdvertBroadcast(activity, "Close", advertCode);
                        callback.onInterstitialClosed();
                        interstitialResult = "close";
                        break;
                    case 2:
                        sendAdvertBroadcast(activity, "Click", advertCode);
                        callback.onInterstitialClicked();
                        interstitialResult = "click";
                        break;
                    case 4:
                        AnalyticsFacade.trackEvent("InterstitialAdShow", advertCode, "success");
                        // The interval clock starts when the ad is displayed, not when it is
                        // closed.
                        lastInterstitialTime = System.currentTimeMillis();
                        callback.onInterstitialShowSucceeded();
                        Logger.info("Yodo1AdvertHelper, showInterstitialAd " + advertCode
                                + "   插屏广告展示成功");
                        sendAdvertBroadcast(activity, "DisPlay", advertCode);
                        break;
                    default:
                        break;
                }
                // Only close and click are reported as channel results; a display is reported
                // under the show event instead.
                if (interstitialResult != null) {
                    AnalyticsFacade.trackEvent("InterstitialAdShowResultChannel", advertCode,
                            interstitialResult);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String advertCode) {
                sendAdvertBroadcast(activity, "ShowFailed", advertCode);
                AnalyticsFacade.trackEvent("InterstitialAdShowResultChannel", advertCode, "fail");
                // With codes [a, b, c], a failure on a tries b, a failure on b tries c, and a
                // failure on c reports a load failure to the callback.
                if (index < interstitialCodes.size() - 1) {
                    index += 1;
                    String nextCode = interstitialCodes.get(index);
                    Logger.debug("Yodo1AdvertHelper, nextCode == " + nextCode);
                    AnalyticsFacade.trackEvent("InterstitialAdShowChannel", nextCode, "");
                    showInterstitialByChannel(activity, nextCode, this);
                } else {
                    Logger.debug("Yodo1AdvertHelper, 插屏广告展示失败 ...");
                    if (callback != null) {
                        callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }
        });
        return true;
    }

    private void showInterstitialByChannel(final Activity activity, final String advertCode, final InterstitialListener listener) {
        // Forwards each plugin event to the caller's listener first. On close (0) it then counts
        // the play, re-sorts the playlist and starts a reload, and on failure it also starts a
        // reload. A code with no plugin fails at once with error 11 on the calling thread.
        Logger.debug("Yodo1AdvertHelper, showInterstitialAdByChannel call ...");
        final InterstitialAdvert advertPlugin = (InterstitialAdvert) AdvertManager.getInstance()
                .getAdverts(AdvertType.Interstitial).get(advertCode);
        if (advertPlugin != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    advertPlugin.showIntersititalAdvert(activity, new InterstitialListener() {
                        @Override
                        public void onEvent(int eventCode, String advertCode) {
                            Logger.debug("Yodo1AdvertHelper, showInterstitialAdByChannel callback, event = "
                                    + eventCode + ", advertCode = " + advertCode);
                            listener.onEvent(eventCode, advertCode);
                            if (eventCode == 0) {
                                Logger.debug("Yodo1AdvertHelper,   播放完成，预加载下一次  当前展示广告为： " + advertCode);
                                // The play is counted at close rather than at display, so an
                                // interstitial that never reports a close does not change the
                                // playlist order.
                                recordPlay(AdvertType.Interstitial, advertCode);
                                reloadInterstitialAdvert(advertPlugin, activity, advertCode);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg, String advertCode) {
                            Logger.info("Yodo1AdvertHelper, " + advertCode
                                    + "的插屏广告展示失败, 错误原因可能为: " + errorMsg
                                    + ", errorCode = " + errorCode);
                            listener.onFailed(errorCode, errorMsg, advertCode);
                            reloadInterstitialAdvert(advertPlugin, activity, advertCode);
                        }
                    });
                }
            });
        } else {
            Logger.info("Yodo1AdvertHelper, error, advertCode为" + advertCode + "的广告没有引入");
            listener.onFailed(11, "advertPlugin is null", advertCode);
        }
    }

    public void reloadInterstitialAdvert(final InterstitialAdvert advertPlugin, final Activity activity, final String advertCode) {
        // Asks the plugin to load again on the UI thread, and does nothing when there is no
        // network. Result 0 is reported as a failure and 1 as a success; any other result code is
        // ignored.
        AnalyticsFacade.trackEvent("InterstitialAdReloadChannel", advertCode, "");
        Logger.debug("Yodo1AdvertHelper, reloadInterstitialAdvert ： " + advertCode);
        if (!isNetworkAvailable(activity)) {
            Logger.info("Yodo1AdvertHelper, 当前网络不可用");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advertPlugin.reloadInterstitialAdvert(activity, new InterstitialReloadListener() {
                    @Override
                    public void onReloadResult(int resultCode, String advertCode) {
                        switch (resultCode) {
                            case 0:
                                AnalyticsFacade.trackEvent("InterstitialAdReloadResultChannel", advertCode, "fail");
                                Logger.verbose("Yodo1AdvertHelper, reloadInterstitialAdvert 预加载失败, callback, resultCo "
                                        + resultCode + ", advertCode = " + advertCode);
                                break;
                            case 1:
                                AnalyticsFacade.trackEvent("InterstitialAdReloadResultChannel", advertCode, "success");
                                Logger.debug("Yodo1AdvertHelper, reloadInterstitialAdvert 预加载完毕, callback, resultCode = "
                                        + resultCode + ", advertCode = " + advertCode);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 视频广告播放
     */
    public boolean showVideoAd(final Activity activity, final VideoCallback callback) {
        // The gates are the same as for interstitials minus the network and interval checks:
        // registered plugins, switch, non-empty playlist. A return of true means only that an
        // attempt began.
        AnalyticsFacade.trackEvent("VideoAdShow", "", "");
        Logger.debug("Yodo1AdvertHelper, showVideoAd call ...");
        if (AdvertManager.getInstance().getAdverts(AdvertType.Video) == null
                || AdvertManager.getInstance().getAdverts(AdvertType.Video).size() == 0) {
            Logger.info("Yodo1AdvertHelper, 播放中断， 在线参数未配置");
            AnalyticsFacade.trackEvent("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NO_SUPPORT);
            return false;
        }
        if (!AdvertSwitch.isVideoEnabled()) {
            Logger.info("Yodo1AdvertHelper, 播放中断， 在线参数开关关闭");
            AnalyticsFacade.trackEvent("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_SWITCHCLOSE);
            return false;
        }
        if (videoCodes == null || videoCodes.size() <= 0) {
            Logger.info("Yodo1AdvertHelper, 播放失败, 播放列表为空");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }
        final String advertCode = videoCodes.get(0);
        AnalyticsFacade.trackEvent("VideoAdShowChannel", advertCode, "");
        Logger.debug("Yodo1AdvertHelper, playlist_video  " + videoCodes.toString() + "   "
                + advertCode);
        showVideoByChannel(activity, advertCode, new VideoListener() {
            private int index = 0;
            private boolean finished = false;// 广告播放完成标记

            @Override
            public void onEvent(int eventCode, final String advertCode) {
                Logger.debug("Yodo1AdvertHelper, showVideoAd callback, event = " + eventCode
                        + ", advertCode = " + advertCode);
                switch (eventCode) {
                    case 0:
                        Logger.debug("Video  ad  close ");
                        // Close is handled 500 ms later, so a finish event (5) that arrives
                        // shortly after the close still marks the view complete. The callback then
                        // gets onVideoClosed(true) and a Finish broadcast; otherwise it gets false
                        // and a Close broadcast.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finished) {
                                    callback.onVideoClosed(true);
                                    sendAdvertBroadcast(activity, "Finish", advertCode);
                                    Logger.debug("Yodo1AdvertHelper video  统计  finish ");
                                    Logger.info("Yodo1AdvertHelper, " + advertCode
                                            + "   广告播放完成");
                                    AnalyticsFacade.trackEvent("VideoAdShowResultChannel",
                                            advertCode, "finish");
                                } else {
                                    callback.onVideoClosed(false);
                                    sendAdvertBroadcast(activity, "Close", advertCode);
                                    Logger.debug("Yodo1AdvertHelper video  统计  close ");
                                    Logger.info("Yodo1AdvertHelper, " + advertCode
                                            + "   广告关闭  播放未完成");
                                    AnalyticsFacade.trackEvent("VideoAdShowResultChannel",
                                            advertCode, "close");
                                }
                            }
                        }, 500);
                        break;
                    case 2:
                        sendAdvertBroadcast(activity, "Click", advertCode);
                        AnalyticsFacade.trackEvent("VideoAdShowResultChannel", advertCode, "click");
                        callback.onVideoClicked();
                        break;
                    case 4:
                        AnalyticsFacade.trackEvent("VideoAdShow", advertCode, "success");
                        sendAdvertBroadcast(activity, "DisPlay", advertCode);
                        callback.onVideoShow();
                        Logger.info("Yodo1AdvertHelper, showVideoAd " + advertCode
                                + "   视频广告展示成功");
                        break;
                    case 5:
                        finished = true;
                        Logger.debug("Video  ad  finish ");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String advertCode) {
                sendAdvertBroadcast(activity, "ShowFailed", advertCode);
                AnalyticsFacade.trackEvent("VideoAdShowResultChannel", advertCode, "fail");
                // The fallback walks videoCodes the same way as interstitials; only the failure of
                // the last code reaches the callback.
                if (index < videoCodes.size() - 1) {
                    index += 1;
                    String nextCode = videoCodes.get(index);
                    Logger.debug("Yodo1AdvertHelper, nextCode : " + nextCode);
                    showVideoByChannel(activity, nextCode, this);
                } else {
                    Logger.info("Yodo1AdvertHelper, 视频广告展示失败 ...");
                    if (callback != null) {
                        callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 渠道播放视频广告
     */
    private void showVideoByChannel(final Activity activity, final String advertCode, final VideoListener listener) {
        // A finished view (5) counts the play and re-sorts videoCodes, and a close (0) or a
        // failure starts a reload. Because the play is counted on finish, a video closed early
        // does not count toward caps or shares. A code with no plugin fails with error 11.
        Logger.debug("Yodo1AdvertHelper, showVideoAdByChannel call ...");
        VideoAdvert advertPlugin = (VideoAdvert) AdvertManager.getInstance()
                .getAdverts(AdvertType.Video).get(advertCode);
        // The plugin is copied into a final local so the anonymous UI-thread callbacks can refer
        // to it.
        final VideoAdvert finalAdvertPlugin = advertPlugin;
        if (advertPlugin != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Yodo1AdvertHelper, showVideoAdByChannel showVideoAdvert ： "
                            + advertCode);
                    finalAdvertPlugin.showVideoAdvert(activity, new VideoListener() {
                        @Override
                        public void onEvent(int eventCode, final String advertCode) {
                            Logger.debug("Yodo1AdvertHelper, showVideoAdByChannel callback, event = "
                                    + eventCode + ", advertCode = " + advertCode);
                            listener.onEvent(eventCode, advertCode);
                            if (eventCode == 5) {
                                recordPlay(AdvertType.Video, advertCode);
                            } else if (eventCode == 0) {
                                reloadVideoAdvert(finalAdvertPlugin, activity, advertCode);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg, String advertCode) {
                            Logger.info("Yodo1AdvertHelper, " + advertCode
                                    + "的视频广告展示失败, 错误原因可能为: " + errorMsg
                                    + ", errorCode = " + errorCode);
                            listener.onFailed(errorCode, errorMsg, advertCode);
                            reloadVideoAdvert(finalAdvertPlugin, activity, advertCode);
                        }
                    });
                }
            });
        } else {
            Logger.info("Yodo1AdvertHelper, error, advertCode为" + advertCode + "的广告没有引入");
            listener.onFailed(11, "advertPlugin is null", advertCode);
        }
    }

    public void reloadVideoAdvert(final VideoAdvert advertPlugin, final Activity activity, final String advertCode) {
        // Unlike the interstitial reload, this has no network check. Result 1 is reported as
        // success and 2 as failure, and onReloadStart only logs.
        AnalyticsFacade.trackEvent("VideoAdReloadChannel", advertCode, "");
        Logger.debug("Yodo1AdvertHelper, reloadVideoAdvert ： " + advertCode);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advertPlugin.reloadVideoAdvert(activity, new VideoReloadListener() {
                    @Override
                    public void onReloadStart(int eventCode, String advertCode) {
                        Logger.debug("Yodo1AdvertHelper, reloadVideoAdvert 开始预加载, callback, eventCode = "
                                + eventCode + ", advertCode = " + advertCode);
                    }

                    @Override
                    public void onReloadResult(int resultCode, String advertCode) {
                        switch (resultCode) {
                            case 1:
                                AnalyticsFacade.trackEvent("VideoAdReloadResultChannel", advertCode, "success");
                                Logger.debug("Yodo1AdvertHelper, reloadVideoAdvert 预加载完毕, callback, resultCode = "
                                        + resultCode + ", advertCode = " + advertCode);
                                break;
                            case 2:
                                AnalyticsFacade.trackEvent("VideoAdReloadResultChannel", advertCode, "fail");
                                Logger.debug("Yodo1AdvertHelper, reloadVideoAdvert 预加载失败, callback, resultCode = "
                                        + resultCode + ", advertCode = " + advertCode);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls onResume on every plugin of every type on the UI thread. It is used by the lifecycle
     * onResume once config exists, and by the config receiver after setup.
     */
    public void resumeAdverts(final Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdvertType[] types = AdvertType.values();
                for (AdvertType type : types) {
                    for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                            .getAdverts(type).entrySet()) {
                        if (null != entry.getValue()) {
                            entry.getValue().onResume(activity);
                        }
                    }
                }
            }
        });
    }

    /**
     * 记录播放广告数据
     */
    private void recordPlay(AdvertType type, String advertCode) {
        // Lowercases the code before matching bean codes. It then adds one to the type total and
        // to each bean whose code equals the lowercased code, and re-sorts that type's playlist.
        // Example: two counted plays of code x make the type total 2 and x's playCount 2.
        Logger.debug("Yodo1AdvertHelper, showEnd call ...");
        advertCode = advertCode.toLowerCase();
        if (type == AdvertType.Interstitial) {
            interstitialPlayCount += 1;
            Logger.debug("Yodo1AdvertHelper, Interstitial总共播放了" + interstitialPlayCount + "次");
            for (int i = 0; i < interstitialBeans.size(); i++) {
                if (!TextUtils.isEmpty(interstitialBeans.get(i).code)
                        && interstitialBeans.get(i).code.equals(advertCode)) {
                    interstitialBeans.get(i).playCount += 1;
                    Logger.debug("Yodo1AdvertHelper, 当前" + advertCode + "播放了"
                            + interstitialBeans.get(i).playCount + "次");
                }
            }
            sortAdverts(interstitialBeans, interstitialCodes, interstitialPlayCount);
        } else if (type == AdvertType.Video) {
            videoPlayCount += 1;
            Logger.debug("Yodo1AdvertHelper, Video总共播放了" + videoPlayCount + "次");
            for (int i = 0; i < videoBeans.size(); i++) {
                if (!TextUtils.isEmpty(videoBeans.get(i).code)
                        && videoBeans.get(i).code.equals(advertCode)) {
                    videoBeans.get(i).playCount += 1;
                    Logger.debug("Yodo1AdvertHelper, 当前" + advertCode + "播放了"
                            + videoBeans.get(i).playCount + "次");
                }
            }
            sortAdverts(videoBeans, videoCodes, videoPlayCount);
        } else if (type == AdvertType.Banner) {
            bannerPlayCount += 1;
            Logger.debug("Yodo1AdvertHelper, Banner总共播放了" + bannerPlayCount + "次");
            for (int i = 0; i < bannerBeans.size(); i++) {
                if (bannerBeans.get(i).code.equals(advertCode)) {
                    bannerBeans.get(i).playCount += 1;
                    Logger.debug("Yodo1AdvertHelper, 当前" + advertCode + "播放了"
                            + bannerBeans.get(i).playCount + "次");
                }
            }
            sortAdverts(bannerBeans, bannerCodes, bannerPlayCount);
        }
    }

    public boolean isNetworkAvailable(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns NetworkInfo.isAvailable for the active network.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    public boolean preloadInterstitial(final Activity activity) {
        // Returns false at once while interstitials are switched off. Otherwise it returns true if
        // any plugin in the playlist is already loaded. It checks every code instead of stopping
        // at the first loaded one, so each unloaded plugin gets a reload, and codes without a
        // plugin are skipped.
        if (!AdvertSwitch.isInterstitialEnabled()) {
            return false;
        }

        boolean isLoaded = false;

        if (interstitialCodes != null && interstitialCodes.size() > 0) {
            for (int i = 0; i < interstitialCodes.size(); i++) {
                String advertCode = interstitialCodes.get(i);
                Logger.debug("Yodo1AdvertHelper, adverts_interstitial advertCode  ： " + advertCode);
                InterstitialAdvert advertPlugin = (InterstitialAdvert) AdvertManager.getInstance()
                        .getAdverts(AdvertType.Interstitial).get(advertCode);
                if (advertPlugin != null) {
                    if (advertPlugin.interstitialAdvertIsLoaded(activity)) {
                        Logger.debug("Yodo1AdvertHelper,interstitial 预加载完成 " + advertCode);
                        isLoaded = true;
                    } else {
                        Logger.debug("Yodo1AdvertHelper,interstitial 预加载失败 " + advertCode);
                        reloadInterstitialAdvert(advertPlugin, activity, advertCode);
                    }
                }
            }
        } else {
            Logger.info("Yodo1AdvertHelper,插屏广告列表为空");
        }
        return isLoaded;
    }

    public boolean isVideoLoaded(final Activity activity) {
        // The same scan as preloadInterstitial, for video, gated first on the network and then on
        // the video switch. Each unloaded plugin is sent a reload even when another code is
        // already ready.
        Logger.debug("Yodo1AdvertHelper, videoAdIsLoaded call ...");
        if (!isNetworkAvailable(activity)) {
            Logger.info("Yodo1AdvertHelper, 当前网络不可用");
            return false;
        }
        if (!AdvertSwitch.isVideoEnabled()) {
            return false;
        }
        if (videoCodes != null && videoCodes.size() > 0) {
            boolean isloaded = false;
            VideoAdvert advertPlugin;
            for (int i = 0; i < videoCodes.size(); i++) {
                String advertCode = videoCodes.get(i);
                Logger.debug("Yodo1AdvertHelper, adverts_video advertCode :  " + advertCode);
                advertPlugin = (VideoAdvert) AdvertManager.getInstance()
                        .getAdverts(AdvertType.Video).get(advertCode);
                if (advertPlugin != null) {
                    if (advertPlugin.videoAdvertIsLoaded(activity)) {
                        Logger.debug("Yodo1AdvertHelper, Video 预加载完成 " + advertCode);
                        isloaded = true;
                        Logger.info("Yodo1AdvertHelper, " + advertCode + "   广告已缓存");
                    } else {
                        Logger.info("Yodo1AdvertHelper, " + advertCode + "   尚未缓存完成");
                        Logger.debug("Yodo1AdvertHelper, Video 预加载失败 " + advertCode);
                        reloadVideoAdvert(advertPlugin, activity, advertCode);
                    }
                }

            }
            return isloaded;
        }
        Logger.info("Yodo1AdvertHelper,广告列表为空");
        return false;
    }

    /* Banner相关 */
    private boolean bannerHidden = false;
    // Raised by each showBannerAd call, so timers of an earlier rotation loop stop.
    private int bannerGeneration = 0;

    /**
     * 永久移除展示中的Banner广告
     */
    public void removeBannerByUser(Activity activity) {
        // Setting bannerHidden makes the next switch-timer event end the rotation, so the banner
        // does not come back until showBannerAd runs again.
        bannerHidden = true;
        removeBannerAd(activity);
    }

    /**
     * 临时隐藏展示中的Banner广告
     */
    public void hideBannerByUser(Activity activity) {
        // Sends the same stop signal as removal, but the plugins only hide their banners.
        bannerHidden = true;
        hideBanner(activity);
    }

    /**
     * 移除Banner广告
     */
    public void removeBannerAd(Activity activity) {
        // Removes banners only for codes in bannerCodes that have a plugin. It does not set
        // bannerHidden, so a running rotation goes on at its next tick.
        Logger.debug("Yodo1AdvertHelper, removeBannerAd call ...");
        if (AdvertManager.getInstance().getAdverts(AdvertType.Banner) == null
                || AdvertManager.getInstance().getAdverts(AdvertType.Banner).size() == 0) {
            Logger.info("Yodo1AdvertHelper, 播放异常, banner广告插件引入列表为空, 请检查项目引用");
            return;
        }
        for (int i = 0; i < bannerCodes.size(); i++) {
            final String advertCode = bannerCodes.get(i);
            final BannerAdvert advertPlugin = (BannerAdvert) AdvertManager.getInstance()
                    .getAdverts(AdvertType.Banner).get(advertCode);
            if (advertPlugin != null) {
                advertPlugin.removeBanner(activity);
            }
        }
    }

    /**
     * 隐藏Banner广告
     */
    public void hideBanner(Activity activity) {
        // Hides the banner of each plugin listed in bannerCodes. showBannerAd and the rotation's
        // timer branch call it before the next code is shown.
        Logger.debug("Yodo1AdvertHelper, HideBanner call ...");
        if (AdvertManager.getInstance().getAdverts(AdvertType.Banner) == null
                || AdvertManager.getInstance().getAdverts(AdvertType.Banner).size() == 0) {
            Logger.info("Yodo1AdvertHelper, 播放异常, banner广告插件引入列表为空, 请检查项目引用");
            return;
        }
        for (int i = 0; i < bannerCodes.size(); i++) {
            final String advertCode = bannerCodes.get(i);
            final BannerAdvert advertPlugin = (BannerAdvert) AdvertManager.getInstance()
                    .getAdverts(AdvertType.Banner).get(advertCode);
            if (advertPlugin != null) {
                advertPlugin.hideBanner(activity);
            }
        }
    }

    /**
     * 广告缓存类
     */
    public class AdvertBean {
        /**
         * Used both as the playlist entry and as the key for the plugin lookup in AdvertManager.
         */
        public String code;
        /**
         * One-based position in the configured list; it is only logged.
         */
        public int index;
        /**
         * A value of -1 means unlimited. Otherwise sortAdverts leaves the code out once playCount
         * reaches this value.
         */
        public int maxPlayCount;
        /**
         * The share as a fraction of the summed shares. A value of 0 marks top priority, and -1
         * means no share was given.
         */
        public float percentage;
        /**
         * Raised by recordPlay and never reset, so caps and shares count every play since the
         * beans were built.
         */
        public int playCount = 0;
    }

    @Override
    public void onCreateApplication(Application application) {
        // Runs with the Application before any activity. Online config is initialised with an
        // empty key, and AdvertManager is set up here only when cached config exists. The loop
        // below reaches whatever plugins the manager holds at that point.
        AnalyticsFacade.onAppCreate(application);
        OnlineConfigManager.getInstance().init(application, "");
        if (OnlineConfigManager.getInstance().hasConfigData()) {
            AdvertManager.getInstance().init(application);
        }
        AdvertType[] types = AdvertType.values();
        for (AdvertType type : types) {
            for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                    .getAdverts(type).entrySet()) {
                if (null != entry.getValue()) {
                    entry.getValue().onCreateApplication(application);
                }
            }
        }
    }

    /**
     * Left empty; plugins get onCreate from initAdverts once configuration exists.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        // Forwards onStart to every plugin of every type, skipping null entries.
        AdvertType[] types = AdvertType.values();
        for (AdvertType type : types) {
            for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                    .getAdverts(type).entrySet()) {
                if (null != entry.getValue()) {
                    entry.getValue().onStart(activity);
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Plugins are resumed only once config data exists. The online config is fetched again on
        // every resume.
        if (OnlineConfigManager.getInstance().hasConfigData())
            resumeAdverts(activity);
        AnalyticsFacade.onResume(activity);
        // 刷新在线参数
        OnlineConfigManager.getInstance().fetchOnlineConfig(activity);

    }

    @Override
    public void onPause(Activity activity) {
        // Plugins are paused before analytics gets its onPause.
        AdvertType[] types = AdvertType.values();
        for (AdvertType type : types) {
            for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                    .getAdverts(type).entrySet()) {
                if (null != entry.getValue()) {
                    entry.getValue().onPause(activity);
                }
            }
        }
        AnalyticsFacade.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        // Forwards onStop to every plugin of every type, skipping null entries.
        AdvertType[] types = AdvertType.values();
        for (AdvertType type : types) {
            for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                    .getAdverts(type).entrySet()) {
                if (null != entry.getValue()) {
                    entry.getValue().onStop(activity);
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Forwards onDestroy to the plugins, then unregisters the config receiver only if init
        // registered it, clearing the flag first. It also unregisters the activity tracker.
        AdvertType[] types = AdvertType.values();
        for (AdvertType type : types) {
            for (Map.Entry<String, BaseAdvert> entry : AdvertManager.getInstance()
                    .getAdverts(type).entrySet()) {
                if (null != entry.getValue()) {
                    entry.getValue().onDestroy(activity);
                }
            }
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            activity.unregisterReceiver(onlineConfigReceiver);
        }
        ActivityTracker.getInstance().unregister();
    }

}
