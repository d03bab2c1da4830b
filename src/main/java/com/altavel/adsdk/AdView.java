/*
 * A banner ad view that fetches ads from the ad server, renders each ad's HTML in one of two web
 * views held by a ViewSwitcher, and animates from the old ad to the new one. Attaching to a window
 * starts a timer via setRefreshInterval, and each sendADRequest posts a JSON request queued as
 * task 259. onResult checks the returned AdEntity against the delivery rules and posts MSG_SHOW_AD
 * to mHandler, which loads the HTML into the front or back web view. When AdWebClient reports the
 * page finished, onLoadAdFinish shows that view, and the end of the out-animation swaps the front
 * and back references. Failed requests increase a persisted failure count and record the time,
 * successful ones reset them, and detaching stops the timer.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.altavel.adsdk.animation.SwitchAnime;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Acts as its own network listener: onResult and onError receive every task queued with this as
 * listener, and act only on task id 259, the ad request.
 */
public class AdView extends FrameLayout implements TaskEntity.OnResultListener {
    /**
     * Self-reference, so the handler and the inner callback can reach this view.
     */
    private AdView adView;
    protected Context context;
    /**
     * Set true on attach and false on detach; sendADRequest refuses to run while it is false.
     */
    private volatile boolean isOnScreen = false;
    /**
     * Fixed slot id, sent as slotid and used as the key for the per-slot values stored in
     * onResult.
     */
    private String altavelSlotid = "banner";
    private String altavelAppid;
    private AdWebClient webClient;
    private String adLogo;
    private PreferencesHelper ph;
    /**
     * The web view for the first ad; after each out-animation it swaps with backWebView, so it
     * always names the view currently shown.
     */
    protected WZAdWebView frontWebView;
    protected WZAdWebView backWebView;
    protected int adSize;
    /**
     * Refresh period in seconds; -1 means the timer is stopped. Loaded from configuration in
     * initAdView and left at 0 if that fails.
     */
    private int requestInterval = 0;
    protected AdBannerListener adListener;

    protected ViewSwitcher viewSwitcher;
    private int animeType;// 动画类型

    private int sideMarginSize; // 侧边margin大小
    /**
     * -1 is the default, passed unchanged to RuleManage.changeCloseTiem for every ad.
     */
    private int closeTiem = -1; // 关闭按钮延迟时间
    /**
     * Set when no size was given, and enables the aspect-ratio resize in onResult.
     */
    private boolean autoSize = false; // 是否使用默认广告尺寸


    /**
     * 构造函数
     * @param context 上下文context
     * @param adSize ——广告尺寸
     * @param altavelAppid 应用AppID
     */
    public AdView(Context context, int adSize, String altavelAppid) {
        super(context);
        this.context = context;
        this.altavelAppid = altavelAppid;
        this.adSize = adSize;
        adView = this;
        initAdView(context);
    }

    /**
     * 构造函数
     * @param context 上下文context
     * @param attributeSet 布局属性
     *               <p>用户可以使用属性：altavelAppid="此处填写广告应用AppID" 配置应用AppID</p>
     */
    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        adSize = -1;

        // Read from the application's own attribute namespace; -1 when the attribute is absent, so
        // initAdView falls back to the default size.
        adSize = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "adSize", -1);
        altavelAppid = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "altavelAppid");
        adView = this;
        initAdView(context);
    }

    /**
     * 构造函数，使用默认广告尺寸
     * @param context 上下文context
     * @param altavelAppid 应用AppID
     */
    public AdView(Context context, String altavelAppid) {
        super(context);
        this.context = context;
        this.altavelAppid = altavelAppid;
        adSize = -1;
        adView = this;
        initAdView(context);
    }

    /**
     * 设置下一次请求时间（秒）
     * <p>为0或-1时停止定时请求；否则，按该间隔定时请求</p>
     * @param interval 请求间隔（秒）
     */
    public void setRefreshInterval(int interval) {
        SDKLog.e("setRefreshInterval", interval + " setRefreshInterval");
        // Any value other than 0 or -1 restarts the timer. Existing messages are removed first so
        // only one timer runs; for example, interval 30 posts MSG_REQUES_AD after 30000 ms.
        if (interval != -1 && interval != 0) {
            requestInterval = interval;
            mHandler.removeMessages(Constants.MSG_REQUES_AD);
            mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD, requestInterval * 1000);
        } else {
            // 0 and -1 both end up as -1, the value the handler and onAttachedToWindow read as
            // stopped.
            requestInterval = -1;
            mHandler.removeMessages(Constants.MSG_REQUES_AD);
        }
    }

    /**
     * 设置广告监听，为之设置监听接口
     *
     * @param listener 设置广告监听
     */
    public void setAdListener(AdBannerListener listener) {
        adListener = listener;
    }

    /**
     * 设置自定义logo（选填）
     * @param logo String
     */
    public void setAdLogo(String logo) {
        adLogo = logo;
    }

    /**
     * 设置关闭按钮延迟显示时间（选填）
     * @param value  int
     */
    public void setCloseTiem(int value) {
        closeTiem = value;
    }

    /**
     * 设置关闭按钮大小（选填）
     */
    public void setCLoseBtnBig() {
        // Constants.CLOSE_BUTTON is static, so this changes the close button size for every ad in
        // the process, not just this view.
        Constants.CLOSE_BUTTON = 38;
    }

    /**
     * 设置广告sdk动画类型（选填）
     * @param animeType int
     */
    public void setAnimeType(int animeType) {
        this.animeType = animeType;
    }

    /**
     * 为banner两侧增加边距（选填，单位dp）：仅对宽大于高的横幅广告有效
     * @param value size
     */
    public void sideMargin(int value) {
        sideMarginSize = value;
    }


    private void initAdView(Context context) {
        try {
            // A missing or non-integer configuration value throws, the exception is swallowed, and
            // requestInterval stays 0.
            requestInterval = (Integer) ConfigureModule.getConfigureData(
                    "banner", "intervaltime");
        } catch (Exception e) {
        }

        ph = PreferencesHelper.getInstance(context);
        Utils.DeleteDownLoadContentFileByTimeInterval(context);
        setAnimationCacheEnabled(true);
        isOnScreen = false;
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setClickable(true);

        //切换动画的类型
        animeType = 1;
        //记录上次动画类型
        lastAnimeType = 1;
        // The app id is normalized before AdManager and signIn see it, e.g. "AB 12" becomes
        // "ab12".
        altavelAppid = altavelAppid.replace(" ", "").toLowerCase();

        AdManager.getInstance().initAdManager(context, altavelAppid);
        AltavelAdAPI.getInstance().signIn(context, altavelAppid,
                altavelSlotid);

        // 构建AdWebClient
        webClient = new AdWebClient(context);
        // Routes web view events back here: a page start triggers a request, and a finished load
        // triggers onLoadAdFinish.
        webClient.callback = new AdViewCallback();

        // -1 means use the default banner size and let onResult resize the ad to its real aspect
        // ratio.
        if (adSize == -1) {
            autoSize = true;
            adSize = AdSize.getFixAdBanner();
        }
        viewSwitcher = new ViewSwitcher(context);
        LayoutParams rlp = new LayoutParams(
                AdSize.getAdWidth(adSize),
                AdSize.getAdHeight(adSize), 153);
        viewSwitcher.setLayoutParams(rlp);
        addView(viewSwitcher);
    }

    /**
     * 获取广告视图的可视情况
     *
     * @return 获取广告视图的可视情况
     */
    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    /**
     * Returns false only when the visible rectangle on screen is at least as large as the measured
     * size, meaning the view is fully shown; any clipping or invisibility returns true.
     */
    protected boolean isCover() {
        Rect rect = new Rect();
        boolean visible = getGlobalVisibleRect(rect);
        if (visible && rect.width() >= getMeasuredWidth()
                && rect.height() >= getMeasuredHeight()) {
            return !visible;
        }
        return true;
    }

    // 切换动画
    private void generateSwitchAnime() {
        // When the random type equals the last one, the animations already set on the switcher
        // stay in place. Only a newly set out-animation carries the listener that calls
        // switchAdView.
        int type = SwitchAnimeFactory.randomAnimeType();
        if (lastAnimeType == type)
            return;

        lastAnimeType = type;
        SwitchAnime anime = SwitchAnimeFactory.getSwitchAnimation(type);

        viewSwitcher.setInAnimation(anime.getSwichInAnime(adSize));
        Animation outAnime = anime.getSwitchOutAnime(adSize);
        outAnime.setAnimationListener(new SwicthAnimeListener());

        viewSwitcher.setOutAnimation(outAnime);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onAttachedToWindow() {
        SDKLog.e("onAttachedToWindow", "onAttachedToWindow " + getVisibility());
        isOnScreen = true;
        // The value is taken before setRefreshInterval, because that call turns 0 into -1. With
        // the default of 0 there is still one immediate request, but no timer.
        int interval = requestInterval;
        setRefreshInterval(interval);
        if (interval != -1)
            sendADRequest();

        super.onAttachedToWindow();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onDetachedFromWindow() {
        SDKLog
                .e("onDetachedFromWindow", "onDetachedFromWindow"
                        + getVisibility());
        isOnScreen = false;
        // Removes any pending MSG_REQUES_AD so a detached view issues no more requests.
        setRefreshInterval(-1);
        super.onDetachedFromWindow();
    }

    protected void sendADRequest() {
        // Requires the view to be attached and its visibility to be VISIBLE (0); otherwise the
        // listener gets an error string and nothing is sent.
        if (isOnScreen && 0 == getVisibility()) {
            try {

                //判断是否下发了广告开关
                boolean adswitch = (boolean) ConfigureModule.getConfigureData(
                        "banner", "adswitch");
                if (!adswitch) {
                    return;
                }
                //判断是否被保护屏蔽
                if (null != ph && !RuleManage.getInstance().isSend(context, "banner")) {
                    if (null != adListener) {
                        adListener.onAdError(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                    }
                    return;
                }

                SDKLog.e("mHandler", "请求广告");
                JSONObject postData = new JSONObject();

                postData.put("appid", altavelAppid);
                postData.put("slotid", altavelSlotid);
                postData.put("vsdk", 50704);

                //添加常规banner 0 与富文本广告类型
                if (adSize == 8
                        || adSize == 7
                        || adSize == 10
                        || adSize == 9) {
                    postData.put("adt", 1);
                } else {
                    postData.put("adt", Ad_Type.BANNER_IMAGE);
                }
                postData.put("adw", AdSize.getAdWidth(adSize));
                postData.put("adh", AdSize.getAdHeight(adSize));

                postData.put("chn", ConfigureModule.getConfigureData("", "c").toString());

                int mOrientation = context.getResources().getConfiguration().orientation;
                // The server gets 1 for landscape and 2 for every other orientation.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    postData.put("dso", 1);
                } else {
                    postData.put("dso", 2);
                }

                postData.put("device", DeviceInfo.device);
                postData.put("app", AppInfo.app);
                postData.put("geo", GeoInfo.loc);
                SDKLog.e("Request", postData.toString());
                // Queued at the head with task id 259, the id onResult and onError check before
                // acting.
                HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php",
                        new StringEntity(postData.toString(), "utf-8"),
                        259, new AdParser(), this);
                // Counted only when building and enqueuing the request did not throw.
                AdManager.trackRequestAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (null != adListener) {
            adListener.onAdError("This AdView is invisible");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the web
     * views are touched on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.MSG_SHOW_AD:
                    AdEntity entity = (AdEntity) msg.obj;

                    String html = entity.html;

                    //针对关闭图标动态延迟显示时间操作
                    html = RuleManage.getInstance().changeCloseTiem(closeTiem, html);

                    //针对广告自定义logo操作
                    html = RuleManage.getInstance().changeAdLogo(adLogo, html);

                    // The first ad goes into a new front view. Later ads go into the back view,
                    // which is created once (transparent) and reused after each swap.
                    if (null == frontWebView) {
                        frontWebView = new WZAdWebView(context);
                        frontWebView.setAd(entity);
                        frontWebView.getSettings().setSupportZoom(false);
                        frontWebView.setBackgroundColor(Color.WHITE);
                        frontWebView.setWebViewClient(webClient);
                        webClient.setAdEntity(entity);
                        frontWebView.loadDataWithBaseURL("", html,
                                "text/html", "UTF-8", "");
                        if (null != adListener) {
                            frontWebView.setBannerListener(adListener);
                            adListener.onAdShow(this);
                        }

                    } else {
                        if (null == backWebView) {
                            backWebView = new WZAdWebView(context);
                            backWebView.setBackgroundColor(Color.TRANSPARENT);
                            backWebView.getSettings().setSupportZoom(false);
                        }
                        backWebView.setWebViewClient(webClient);
                        // Both web views share one client, so setting the entity here makes later
                        // clicks use the newest ad's data.
                        webClient.setAdEntity(entity);
                        backWebView.setAd(entity);
                        backWebView.loadDataWithBaseURL("", html,
                                "text/html", "UTF-8", "");
                        if (null != adListener) {
                            backWebView.setBannerListener(adListener);
                            adListener.onAdShow(this);
                        }
                    }
                    // Impression URLs are reported when loading starts, before the view is
                    // switched in.
                    sendShowTrack(entity.imp);
                    break;
                case Constants.MSG_REQUES_AD:
                    // While the timer is active, a request is sent only if the window has focus,
                    // and the timer is re-armed either way. For example, with an interval of 30 a
                    // request is tried every 30 s.
                    if (requestInterval != -1) {
                        if (adView.hasWindowFocus()) {
                            sendADRequest();
                        }
                        mHandler.removeMessages(Constants.MSG_REQUES_AD);
                        mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD,
                                requestInterval * 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Child count decides the step: 0 adds the front view, 1 adds the back view and shows it, 2
     * shows the back view. The old front view's client is removed so its events no longer reach
     * the callback. An exception also skips trackShowAd.
     */
    private void onLoadAdFinish() {
        generateSwitchAnime();
        SDKLog.e("doll","viewSwitcher.getChildCount() "+ viewSwitcher.getChildCount());
        try {
            switch (viewSwitcher.getChildCount()) {
                case 0:
                    viewSwitcher.addView(frontWebView);
                    break;
                case 1:
                    frontWebView.setWebViewClient(null);
                    viewSwitcher.addView(backWebView);
                    viewSwitcher.setDisplayedChild(viewSwitcher
                            .indexOfChild(backWebView));
                    break;
                default:
                    frontWebView.setWebViewClient(null);
                    viewSwitcher.setDisplayedChild(viewSwitcher
                            .indexOfChild(backWebView));
                    break;
            }

            AdManager.trackShowAd();
        } catch (Exception exp) {
        }
    }

    /**
     * 上报展示
     */
    private void sendShowTrack(ArrayList<String> impList) {
        // The list is also stored in a static field on Constants.
        Constants.imp_send = impList;
        SDKLog.e("info", "AdView--显示上报--");
        try {
            for (String imp : impList) {
                // Task id 260 is ignored by onResult and onError, which act only on 259.
                HttpUtil.AddTaskToQueueHead(imp, 260, new ClickParser(), this);
                SDKLog.e("info", "sendShowTrack--显示上报--:" + imp);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            SDKLog.e("info", "AdView--显示上报出错--:" + exp.getMessage());
        }
    }

    /**
     * 交换前后视图
     */
    private void switchAdView() {
        // Runs at the end of the out-animation. After the swap, backWebView is the ad just hidden,
        // and it is cleared so it can load the next ad.
        if (null != backWebView) {
            WZAdWebView temp = frontWebView;
            frontWebView = backWebView;
            backWebView = temp;
            backWebView.clearCache(true);
            backWebView.destroyDrawingCache();
            backWebView.clearView();
        }
    }

    private class SwicthAnimeListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            switchAdView();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    private class AdViewCallback implements WZAdWebViewCallback {
        @Override
        public void onPageStarted() {
            // AdWebClient calls this on any page start other than about:blank, i.e. an ad click.
            // The message makes the handler request a new ad at once and restart the timer, unless
            // the interval is -1.
            mHandler.sendEmptyMessage(Constants.MSG_REQUES_AD);
        }

        @Override
        public void onWebViewClick(WebView view) {
        }

        @Override
        public void onWebViewLoadFinish(WebView view) {
            adView.onLoadAdFinish();
        }
    }

    /**
     * Starts at 1 from initAdView, so a first random type of 1 sets no switch animation.
     */
    private int lastAnimeType;

    @Override
    public void onError(Object errMessage) {
        try {
            TaskEntity entity = (TaskEntity) errMessage;
            if (entity.taskId == 259) {
                if (adListener != null)
                    adListener.onAdError(entity.errorMsg.errorMessage);
                setRefreshInterval(requestInterval);

                if (null != ph) {
                    //记录连续失败次数
                    ph.saveBcont(ph.getBcont() + 1);

                    //记录失败请求时间
                    ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Object obj) {
        TaskEntity entity = (TaskEntity) obj;
        if (259 == entity.taskId) {
            AdEntity adEntity = (AdEntity) entity.outObject;

            if (adEntity.res == 0) {
                //针对下发规则操作
                if (RuleManage.getInstance().isValid(context, adEntity.denypkg, adEntity.havepkg, adEntity.ruleurl)) {
                    if (null != ph) {
                        //重置连续失败次数
                        ph.saveBcont(0);

                        //清空失败请求时间
                        ph.saveBtime("");

                        //记录广告间隔个数
                        ph.savaNoadnum(altavelSlotid, adEntity.noadnum);


                        //记录广告间隔时间
                        ph.savaNoadwait(altavelSlotid, adEntity.noadwait);

                    }

                    //对横幅广告进行最大化展示操作，横幅广告adw>adh
                    try {
                        // Only for default-sized, wider-than-tall ads. Example: adw 640 and adh
                        // 100 give rate 6.4; view width 1080 px and a 10 dp margin at density 3
                        // give margin 30, bannerWidth 1020, bannerHeight 159 and bannerWidthNew
                        // 1017.
                        if (autoSize && adEntity.adw > 0 && adEntity.adh > 0 && adEntity.adw > adEntity.adh) {
                            DecimalFormat numberFormat = new DecimalFormat("0.00");
                            double rate = 1.0 * adEntity.adw / adEntity.adh;
                            SDKLog.e(getClass().getName(), "宽高比:" + rate);
                            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMarginSize, context.getResources().getDisplayMetrics());
                            int bannerWidth = getWidth() - margin * 2;
                            SDKLog.e(getClass().getName(), "-----宽:" + getWidth());
                            int bannerHeight = (int)((float) bannerWidth /rate);
                            int bannerWidthNew = (int)(bannerHeight * rate);
                            SDKLog.e(getClass().getName(), "实际展示的高:" + bannerHeight + "宽:" + bannerWidthNew);

                            //设置适合高宽展示
                            if (sideMarginSize > 0) {
                                LayoutParams rlp = new LayoutParams(
                                        bannerWidthNew,
                                        bannerHeight, 153);
                                rlp.setMargins(margin, 0, margin, 0);
                                viewSwitcher.setLayoutParams(rlp);
                            }
                        }

                    } catch (Exception exp) {

                    }


                    //通知主线程展示广告
                    mHandler.sendMessage(ActionMessage.obtain(Constants.MSG_SHOW_AD, adEntity));
                    AdManager.trackFetchedAd();
                    return;
                } else {
                    if (adListener != null)
                        adListener.onAdError(ErrorCode.PKG_RULE_LIMIT.getCode());
                    if (null != ph) {
                        //记录连续失败次数
                        ph.saveBcont(ph.getBcont() + 1);

                        //记录失败请求时间
                        ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {//广告拉取接口非code=0的错误提示
                if (adListener != null) {
                    // A non-empty server message gives AD_NOT_FOUND; an empty or null one gives
                    // FOUND_AD_ERR.
                    if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
                        adListener.onAdError(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        adListener.onAdError(ErrorCode.FOUND_AD_ERR.getCode());
                    }
                }
                if (null != ph) {
                    //记录连续失败次数
                    ph.saveBcont(ph.getBcont() + 1);

                    //记录失败请求时间
                    ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
            // Restarts the countdown from this failure; with requestInterval at -1 it just keeps
            // the timer stopped.
            setRefreshInterval(requestInterval);
        }
    }
}
