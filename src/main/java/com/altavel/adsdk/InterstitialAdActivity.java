/*
 * Shows a full-screen ad in one of two modes, picked by whether the launching intent carries a
 * "vurl" extra. In video mode it plays the video and then reveals a landing-page WebView; with
 * "playgame" the two are stacked and the video loops. Otherwise it centres a wrapped content view
 * on a dimmed backdrop with a close button, which may wait for a countdown. Tracking URL lists
 * come in as intent extras and are fired through HttpUtil at play start, progress points,
 * completion, click and close. Clicks may first pass through task 263, whose result swaps click
 * ids into those lists; APK targets are recorded and handed to DownloadService.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Sharable;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.video.Player;
import com.altavel.adsdk.video.VideoPlayerListener;
import com.altavel.adsdk.video.VideoPlayerView;
import com.altavel.adsdk.video.flyview.NewsFlyView;
import com.altavel.adsdk.video.flyview.TextSprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements the touch, download, HTML-rewrite, task-result and video-player callbacks itself, so
 * this one instance is passed as the listener to the WebView, HttpUtil and VideoPlayerView.
 */
public class InterstitialAdActivity extends Activity implements View.OnTouchListener, DownloadListener, ChangeHtml, TaskEntity.OnResultListener, VideoPlayerListener {

    /**
     * Intent key under which a Sharable wrapping the AdActivityContentWrapper travels; the
     * non-video branch of onCreate reads it back from the extras bundle.
     */
    public static final String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";
    ImageButton closeButton;
    /**
     * Bound to DownloadService by startDownLoad through the application context and unbound in
     * onDestroy through that same context, so the bind and unbind calls match.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    private DownloadService.DownloadBinder mDownloadBinder;
    /**
     * Passed unchanged to DownloadService and to AdActivity.
     */
    private int dtimes;
    private Context context;
    /**
     * In "playgame" mode the video sits above the WebView, and completion restarts the video
     * instead of swapping in the page.
     */
    private boolean isPlayGame = false;
    /**
     * Set by onTouchClick; once true, openMethod returns true at once, so later page navigations
     * are swallowed and never tracked.
     */
    private boolean isTouch = false;
    private VideoPlayerView videoPlayerView;
    private ClocseInterstitialAdActivityReceiver mClocseInterstitialAdActivityReceiver;
    /**
     * Once true, onPause and onResume stop touching the player, and onDestroy fires lpgclose
     * instead of vi.
     */
    private boolean isComplete = false;
    /**
     * Video source; a cached copy named by its MD5 under DownloadService.DL_PATH is played instead
     * when that file exists.
     */
    private String vurl;
    /**
     * Inline HTML for the page; when present it is loaded instead of lurl or vlpg, after
     * placeholder substitution.
     */
    private String vhtml;
    /**
     * Landing-page URL used by touch and bridge clicks and as the task 263 request URL;
     * onTouchClick and onResult may overwrite it.
     */
    private String vlpg;
    /**
     * Page URL loaded in preference to vlpg when no inline HTML is given.
     */
    private String lurl;
    private int keep;
    private String adLogo;
    /**
     * -1 means the extra was absent; changeCloseTiem only writes values above zero into the HTML.
     */
    private int closeTiem = -1;
    private CheckBox mCheckBox;
    private WebView adWebView;
    FrameLayout contentView;
    private FrameLayout relativeLayout;
    private FrameLayout webViewLayout;
    /**
     * Passed to PicUtils.loadImageFromAsserts when the close button background is built.
     */
    private int btnid = 0;
    /**
     * Scale input handed to Utils.getBtnsz together with the density-scaled base size of the close
     * and sound buttons.
     */
    private int btnsz = 26;
    private String ad_deeplink;
    /**
     * Argument passed to GdtEntity.getDstlink when a task 263 result supplies a destination link.
     */
    private int noxy = 0;
    /**
     * Makes openMethod fire lpgclick for ordinary http(s) navigations only on the first such
     * navigation of this activity.
     */
    private boolean isSendClick = true;

    /**
     * Click tracking URLs; may be rewritten with a click id by a task 263 result before they are
     * fired.
     */
    public ArrayList<String> lpgclick = new ArrayList<String>();


    private int currentPosition = 0;
    /**
     * Maps each URL fired by sendProgressTrack to true; keys are taken after {_PLAYMSEC_}
     * substitution, so one template fired at two playback positions counts as two URLs.
     */
    public HashMap<String, Boolean> isSendLpgClick = new HashMap<String, Boolean>();

    /**
     * Tracking lists copied from intent extras: lpgclose fires on destroy after completion, vs on
     * first play, vc on completion, vi on destroy before completion and imp once at completion.
     */
    public ArrayList<String> lpgclose = new ArrayList<String>();
    public ArrayList<String> vs = new ArrayList<String>();
    public ArrayList<String> vc = new ArrayList<String>();
    public ArrayList<String> vi = new ArrayList<String>();
    public ArrayList<String> imp = new ArrayList<String>();
    /**
     * cname, downsucc, installsucc and appactive are joined into the download Record; the last
     * three get click-id substitution when task 263 returns one, and the last three are also
     * forwarded to AdActivity.
     */
    public ArrayList<String> cname = new ArrayList<String>();
    public ArrayList<String> downsucc = new ArrayList<String>();
    public ArrayList<String> installsucc = new ArrayList<String>();
    public ArrayList<String> appactive = new ArrayList<String>();
    /**
     * These scalar fields are copied unchanged into the Record that insertDownloadRecord stores.
     */
    public String md5;
    public String pkg;
    public String appicon;
    public String appname;
    public int sin;
    public int rpt;
    /**
     * Text and colour entries turned into TextSprites for the NewsFlyView overlay in the non-game
     * video layout.
     */
    public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();

    /**
     * Playback position mapped to URLs; onVideoProgress fires a list only when a reported position
     * equals its key exactly.
     */
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
    /**
     * When 1 and the HTML carries the isbtn marker, the page talks to this activity through the
     * "wzad" bridge instead of LPGClient, and no touch listener is installed.
     */
    private int isbtn = 0;

    /**
     * Static, so it is shared by every instance in the process; a nonzero value makes all APK
     * paths skip starting a download. Video-mode onCreate and the cancel button of the
     * mobile-network dialog reset it to 0.
     */
    public static long databaseId = 0;

    public InterstitialAdActivity() {
        // 必须使用一个空的构造方法
    }

    /**
     * Delegates to the three-argument form with no extra bundle.
     */
    public static void startActivity(Context context, AdActivityContentWrapper contentWrapper) {
        InterstitialAdActivity.startActivity(context, contentWrapper, null);
    }

    /**
     * Bundle extras go in first and the wrapper second, so a bundle entry with the wrapper key is
     * replaced. Without a "vurl" entry the activity takes the wrapper branch.
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-Activity context.
     */
    public static void startActivity(Context context, AdActivityContentWrapper contentWrapper, Bundle bundle) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(CONTENT_WRAPPER_EXTRA, new Sharable(contentWrapper,
                CONTENT_WRAPPER_EXTRA));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds and starts the same intent, with the same flag, as the three-argument startActivity.
     */
    public static void startPushActivity(Context context, AdActivityContentWrapper contentWrapper, Bundle bundle) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(CONTENT_WRAPPER_EXTRA, new Sharable(contentWrapper,
                CONTENT_WRAPPER_EXTRA));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Back first walks the WebView history and consumes the key; with no history it returns false
     * for back without calling super, while other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adWebView != null && adWebView.canGoBack()) {
                adWebView.goBack();
                return true;
            }
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Two setup paths share only the final sound setup and receiver registration; any Throwable in
     * either path finishes the activity, but initSound and registration still run afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全局context获取
        context = this;
        // The mere presence of the "vurl" extra selects the video branch, even if its value turns
        // out to be empty.
        boolean isvideo = getIntent().hasExtra("vurl");
        try {
            // Fullscreen and no-title are applied before setContentView, which requestFeature
            // requires.
            if (isvideo) {
                //设置全屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //去掉标题栏
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                if (getIntent().hasExtra("vurl")) {
                    vurl = getIntent().getStringExtra("vurl");
                }
                // finish() does not leave onCreate, so the remaining setup below still runs for
                // this instance.
                if (TextUtils.isEmpty(vurl)) {
                    finish();
                }
                // Clears the shared download guard so this ad can start a download of its own.
                databaseId = 0;
                if (getIntent().hasExtra("vhtml")) {
                    vhtml = getIntent().getStringExtra("vhtml");
                }
                if (getIntent().hasExtra("lpg")) {
                    vlpg = getIntent().getStringExtra("lpg");
                }
                if (getIntent().hasExtra("lpgclick")) {
                    lpgclick.addAll(getIntent().getStringArrayListExtra("lpgclick"));
                }
                if (getIntent().hasExtra("lpgclose")) {
                    lpgclose.addAll(getIntent().getStringArrayListExtra("lpgclose"));
                }
                if (getIntent().hasExtra("vs")) {
                    vs.addAll(getIntent().getStringArrayListExtra("vs"));
                }
                if (getIntent().hasExtra("vc")) {
                    vc.addAll(getIntent().getStringArrayListExtra("vc"));
                }
                if (getIntent().hasExtra("vi")) {
                    vi.addAll(getIntent().getStringArrayListExtra("vi"));
                }
                if (getIntent().hasExtra("imp")) {
                    imp.addAll(getIntent().getStringArrayListExtra("imp"));
                }
                if (getIntent().hasExtra("keep")) {
                    keep = getIntent().getIntExtra("keep", 0);
                }
                if (getIntent().hasExtra("lurl")) {
                    lurl = getIntent().getStringExtra("lurl");
                }
                if (getIntent().hasExtra("adLogo")) {
                    adLogo = getIntent().getStringExtra("adLogo");
                }
                if (getIntent().hasExtra("closeTiem")) {
                    closeTiem = getIntent().getIntExtra("closeTiem", -1);
                }
                // clktype 1 sends every click through a task 263 request for vlpg before the click
                // is handled.
                if (getIntent().hasExtra(ParserTags.clktype)) {
                    clktype = getIntent().getIntExtra(ParserTags.clktype, 0);
                }
                if (getIntent().hasExtra("playgame")) {
                    isPlayGame = getIntent().getBooleanExtra("playgame", false);
                }

                if (getIntent().hasExtra(ParserTags.ad_deeplink)) {
                    ad_deeplink = getIntent().getStringExtra(ParserTags.ad_deeplink);
                }

                // Replaces the empty default list with the deserialized one.
                if (getIntent().hasExtra(ParserTags.words)) {
                    words = (ArrayList<WordsEntity>) getIntent().getSerializableExtra(ParserTags.words);
                }

                if (getIntent().hasExtra("btnid")) {
                    btnid = getIntent().getIntExtra("btnid", 0);
                }

                if (getIntent().hasExtra("btnsz")) {
                    btnsz = getIntent().getIntExtra("btnsz", 0);
                }

                if (getIntent().hasExtra("isbtn")) {
                    isbtn = getIntent().getIntExtra("isbtn", 0);
                }
                if (getIntent().hasExtra("dtimes")) {
                    dtimes = getIntent().getIntExtra("dtimes", 0);
                }


                if (getIntent().hasExtra("noxy")) {
                    noxy = getIntent().getIntExtra("noxy", 0);
                }
                // Black root that hosts the video, the page, the logo, the sound button and, after
                // completion, the close button.
                contentView = new FrameLayout(this);
                contentView.setBackgroundColor(Color.BLACK);
                isComplete = false;
                webViewLayout = new FrameLayout(this);
                // The WebView is created and configured before the layout is chosen, since both
                // layouts place it.
                adWebView = new WebView(this);
                adWebView.setAnimationCacheEnabled(true);
                adWebView.setDrawingCacheEnabled(true);
                adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                adWebView.setHorizontalScrollBarEnabled(false);
                adWebView.setVerticalScrollBarEnabled(true);
                adWebView.setVerticalScrollbarOverlay(true);
                // Cookies are accepted process-wide through the shared CookieManager.
                CookieManager.getInstance().setAcceptCookie(true);
                WebSettings webSettings = adWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setGeolocationEnabled(true);
                // Local file access is turned off for the page.
                webSettings.setAllowFileAccess(false);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSaveFormData(true);
                webSettings.setAppCacheEnabled(true);
                // LOAD_NO_CACHE makes the WebView load pages from the network rather than its
                // cache, even with app cache enabled.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLightTouchEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // The database path is only set below KitKat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
                }
                // 1024 * 1024 * 80 = 83,886,080 bytes of app cache, stored in the activity cache
                // directory when one is available.
                webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
                File fappCachePath = getCacheDir();
                if (fappCachePath != null) {
                    String appCachePath = fappCachePath.getAbsolutePath();
                    webSettings.setAppCachePath(appCachePath);
                }
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // Turns on a software layer and a 2 px scrollbar on API 16 and above.
                if (Build.VERSION.SDK_INT >= 16) {
                    adWebView.setScrollBarSize(2);
                    adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // The marker test runs on the raw HTML before changeYes rewrites it. In bridge
                // mode no custom WebViewClient or WebChromeClient is set, so navigations bypass
                // openMethod and clicks come through downloadlpg.
                if (isbtn == 1 && vhtml != null && !vhtml.isEmpty() && vhtml.contains("isbtn = \"_ISBTN_\"")) {
                    adWebView.addJavascriptInterface(this, "wzad");
                } else {
                    adWebView.setWebViewClient(new LPGClient());
                    adWebView.setWebChromeClient(new LPGWebChromeClient());
                }
                // Downloads the page starts go to onDownloadStart in both modes.
                adWebView.setDownloadListener(this);
                // Order of choice: inline HTML first, then lurl, then vlpg.
                if (TextUtils.isEmpty(vhtml)) {
                    if (TextUtils.isEmpty(lurl)) {
                        adWebView.loadUrl(vlpg);
                    } else {
                        adWebView.loadUrl(lurl);
                    }

                } else {
                    //添加跳过时间
                    vhtml = changeCloseTiem(closeTiem, vhtml);
                    //添加logo
                    vhtml = changeAdLogo(adLogo, vhtml);
                    // Placeholders must be filled before loading, since the page reads them when
                    // its scripts run.
                    vhtml = changeYes(vhtml);
                    SDKLog.e("info", getClass().getName() + "html:" + vhtml);
                    // Loaded with an empty base URL and history URL.
                    adWebView.loadDataWithBaseURL("", vhtml, "text/html", "UTF-8", "");
                }

                videoPlayerView = new VideoPlayerView(this);
                videoPlayerView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                // Game layout: forced to portrait unless landscape was already requested, with the
                // video stacked above a WebView that fills the rest.
                if (isPlayGame) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    LinearLayout mDivLayout = new LinearLayout(this);
                    mDivLayout.setOrientation(LinearLayout.VERTICAL);
                    mDivLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    mDivLayout.addView(videoPlayerView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    mDivLayout.addView(adWebView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                    contentView.addView(mDivLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                } else {
                    // Default layout: the page starts hidden under the video and flying text;
                    // onVideoComplete hides those and shows the page.
                    FrameLayout.LayoutParams webViewWrapperLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                    webViewLayout.addView(adWebView, webViewWrapperLayout);
                    webViewLayout.setVisibility(View.GONE);
                    contentView.addView(webViewLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

                    mNewsFlyView = new NewsFlyView(context);

                    mNewsFlyView.setDrawingCacheEnabled(false);
                    ArrayList<TextSprite> textSprites = new ArrayList<TextSprite>();
                    // A colour string parseColor rejects falls back to opaque white, so one bad
                    // entry does not drop its text.
                    for (int i = 0; i < words.size(); i++) {
                        int color;
                        try {
                            color = Color.parseColor(words.get(i).getC());
                        } catch (IllegalArgumentException e) {
                            color = Color.parseColor("#ffffffff");
                        }
                        textSprites.add(new TextSprite("", words.get(i).getW(), color));
                    }

                    mNewsFlyView.init(context, textSprites, 60, 4);
                    mNewsFlyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                    contentView.addView(videoPlayerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                    contentView.addView(mNewsFlyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                }
                // Prefers a cached local file named by MD5(vurl) and streams the URL otherwise.
                File file = new File(DownloadService.DL_PATH + MD5.getMD5(vurl));
                if (file.exists()) {
                    videoPlayerView.playAd(file.getPath());
                } else {
                    videoPlayerView.playAd(vurl);
                }


                videoPlayerView.addCallback(this);
                //关闭按钮
                try {
                    // The button is built here but not added; handler message 0, sent when the
                    // video completes, places it. A failure while building it is ignored.
                    closeButton = new ImageButton(this);
                    closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } catch (Exception e) {
                }
                setContentView(contentView);
                int keep = this.keep;
                //获取视频的相关的service链接信息
                if (getIntent().hasExtra("downsucc ")) {
                    downsucc.addAll(getIntent().getStringArrayListExtra("downsucc "));
                }
                if (getIntent().hasExtra("installsucc")) {
                    installsucc.addAll(getIntent().getStringArrayListExtra("installsucc"));
                }
                if (getIntent().hasExtra("appactive")) {
                    appactive.addAll(getIntent().getStringArrayListExtra("appactive"));
                }
                if (getIntent().hasExtra("cname")) {
                    cname.addAll(getIntent().getStringArrayListExtra("cname"));
                }
                if (getIntent().hasExtra("sin")) {
                    sin = getIntent().getIntExtra("sin", 0);
                }
                if (getIntent().hasExtra("md5")) {
                    md5 = getIntent().getStringExtra("md5");
                }
                if (getIntent().hasExtra("pkg")) {
                    pkg = getIntent().getStringExtra("pkg");
                }
                if (getIntent().hasExtra("rpt")) {
                    rpt = getIntent().getIntExtra("rpt", 0);
                }
                if (getIntent().hasExtra("appname")) {
                    appname = getIntent().getStringExtra("appname");
                }
                if (getIntent().hasExtra("appicon")) {
                    appicon = getIntent().getStringExtra("appicon");
                }
                if (getIntent().hasExtra("pt")) {
                    pt = (HashMap<Integer, ArrayList<String>>) getIntent().getSerializableExtra("pt");
                }
                // The touch listener is only added when "istouch" is 1 and the page is not in
                // bridge mode.
                if (getIntent().hasExtra("istouch") && getIntent().getIntExtra("istouch", 0) == 1 && isbtn != 1) {
                    adWebView.setOnTouchListener(this);
                }

                // The logo shows only when "hidelogo" is present and 0. A "video_topleft_logo"
                // byte array wins; otherwise "logoid" 1, 2 or any other value picks one of three
                // asset images, each on a translucent black background with padding.
                if (getIntent().hasExtra("hidelogo") && getIntent().getIntExtra("hidelogo", 0) == 0) {
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        ImageView imageView = new ImageView(context);
                        if (getIntent().hasExtra("video_topleft_logo")) {
                            byte[] iconbytes = getIntent().getByteArrayExtra("video_topleft_logo");
                            imageView.setImageBitmap(BitmapFactory.decodeByteArray(iconbytes, 0, iconbytes.length));
                        } else {
                            if (getIntent().hasExtra("logoid")) {
                                int id = getIntent().getIntExtra("logoid", 0);
                                Drawable drawable;
                                switch (id) {
                                    case 1:
                                        try {
                                            imageView.setBackgroundColor(Color.parseColor("#79000000"));
                                            imageView.setPadding(10, 2, 10, 2);
                                        } catch (Exception e) {
                                        }
                                        drawable = PicUtils.loadImageFromAsserts(context, "uniplayad_logo_jl.png");
                                        imageView.setImageDrawable(drawable);
                                        break;
                                    case 2:
                                        try {
                                            imageView.setBackgroundColor(Color.parseColor("#79000000"));
                                            imageView.setPadding(10, 2, 10, 2);
                                        } catch (Exception e) {
                                        }
                                        drawable = PicUtils.loadImageFromAsserts(context, "uniplayad_logo_ejl.png");
                                        imageView.setImageDrawable(drawable);
                                        break;
                                    default:
                                        try {
                                            imageView.setBackgroundColor(Color.parseColor("#79000000"));
                                            imageView.setPadding(10, 2, 10, 2);
                                        } catch (Exception e) {
                                        }
                                        drawable = PicUtils.loadImageFromAsserts(context, "uniplayad_logo.png");
                                        imageView.setImageDrawable(drawable);
                                        break;
                                }

                            } else {
                                Drawable drawable;
                                try {
                                    imageView.setBackgroundColor(Color.parseColor("#79000000"));
                                    imageView.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }
                                drawable = PicUtils.loadImageFromAsserts(context, "uniplayad_logo.png");
                                imageView.setImageDrawable(drawable);
                            }
                        }
                        // 0 times density is 0, so the right and bottom margins are 0 and only the
                        // 15 px left and top margins place the 200x80 px logo.
                        int margin = (int) (0 * metrics.density);
                        FrameLayout.LayoutParams adparams = new FrameLayout.LayoutParams(200, 80,
                                Gravity.LEFT | Gravity.TOP);
                        adparams.setMargins(15, 15, margin, margin);
                        // The tag lets onVideoComplete find and remove the logo.
                        imageView.setTag("logoImage");
                        contentView.addView(imageView, adparams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Wrapper mode: a null extras bundle or missing wrapper throws, and the outer
                // catch finishes the activity.
                Bundle bundle = this.getIntent().getExtras();

                // 去掉Activity上面的状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                // 设置布局
                FrameLayout layout = new FrameLayout(this);
                // 背景颜色
                layout.setBackgroundColor(Color.argb(120, 0, 0, 0));

                // Wrap-content frame centred in the dimmed layout, holding the ad content, the
                // countdown label and the close button.
                relativeLayout = new FrameLayout(this);
                relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));

                Sharable sharable = bundle.getParcelable(CONTENT_WRAPPER_EXTRA);
                if (getIntent().hasExtra("waitsec")) {
                    waitsec = getIntent().getIntExtra("waitsec", 0);
                }
                if (getIntent().hasExtra("noxy")) {
                    noxy = getIntent().getIntExtra("noxy", 0);
                }

                // The wrapper object unpacked from the Sharable supplies the content view, its
                // layout params and stopContent.
                adActivityContentWrapper = (AdActivityContentWrapper) sharable.obj();

                // 广告内容
                View content = adActivityContentWrapper.getContentView(this);
                ViewGroup.LayoutParams contentParams = adActivityContentWrapper.getContentLayoutParams();
                relativeLayout.addView(content, contentParams);
                ((WebView) content).loadUrl("javascript:getShowUrl()");

                final ImageButton closeButton = new ImageButton(this);
                closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int margin = (int) (0 * metrics.density);
                // Base size 23 dp: at density 2.0 that is 46 px before Utils.getBtnsz adjusts it
                // with btnsz.
                int tmpsz = (int) (23.0 * metrics.density);
                tmpsz = Utils.getBtnsz(tmpsz, btnsz, metrics.density);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tmpsz, tmpsz,
                        Gravity.RIGHT | Gravity.TOP);
                params.setMargins(margin, margin, margin, margin);

                // With waitsec 5 the label shows "5秒", handler message 1 ticks it down each second
                // as "04秒", "03秒" and so on, and after 5000 ms the runnable adds the close button
                // and removes the label.
                if (waitsec > 0) {
                    try {
                        tv_waitsec = new TextView(context);
                        tv_waitsec.setText(waitsec + "秒");
                        tv_waitsec.setTextColor(Color.WHITE);
                        tv_waitsec.setTag("tv_waitsec");
                        tv_waitsec.setPadding(0, 0, 5, 5);
                        FrameLayout.LayoutParams secParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                        relativeLayout.addView(tv_waitsec, secParams);
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relativeLayout.addView(closeButton, params);
                                relativeLayout.removeView(tv_waitsec);
                            }
                        }, waitsec * 1000);
                    } catch (Exception e) {
                    }
                } else {
                    relativeLayout.addView(closeButton, params);
                }

                // The listener is attached after a delayed add is scheduled, which still works
                // because the runnable adds this same button instance. Clicking finishes the
                // activity and then asks the wrapper to stop its content.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        if (adActivityContentWrapper != null) {
                            adActivityContentWrapper.stopContent();
                        }
                    }
                });

                layout.addView(relativeLayout);

                setContentView(layout);
            }

        } catch (Throwable e) {
            finish();
        }
        initSound();
        // Any broadcast with this action closes the activity; onDestroy unregisters the receiver.
        if (mClocseInterstitialAdActivityReceiver == null) {
            mClocseInterstitialAdActivityReceiver= new ClocseInterstitialAdActivityReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altavel.adsdk.clocseInterstitialAdActivity");
        registerReceiver(mClocseInterstitialAdActivityReceiver,intentFilter);
    }

    /**
     * Builds the sound button only when a video player exists. With issuona 1 it is a toggle,
     * starting muted if ismute is 1; with issuona 0 and ismute 1 it mutes and shows a one-shot
     * button that calls setSysMute and hides itself; with both 0 no button is added.
     */
    private void initSound() {
        int ismute = 0;
        if (getIntent().hasExtra(ParserTags.ismute) && getIntent().getIntExtra(ParserTags.ismute, 0) == 1) {
            ismute = 1;
        }
        int issuona = 0;
        if (getIntent().hasExtra(ParserTags.issuona) && getIntent().getIntExtra(ParserTags.issuona, 0) == 1) {
            issuona = 1;
        }
        // 设置声音按钮
        mCheckBox = new CheckBox(this);
        mCheckBox.setBottom(0);
        mCheckBox.setButtonDrawable(0);

        mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
        mCheckBox.setChecked(false);
        if (videoPlayerView != null) {
            // setSysMute runs first in every video case; the mute paths then call setMute on top
            // of it.
            videoPlayerView.setSysMute();
            if (issuona == 1) {
                if (ismute == 1) {
                    videoPlayerView.setMute();
                    mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
                    mCheckBox.setChecked(true);
                }

                // Checked means muted: the icon and the player state are switched together on each
                // change.
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
                            videoPlayerView.setMute();
                        } else {
                            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
                            videoPlayerView.setSysMute();
                        }
                    }
                });

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int margin = (int) (0 * metrics.density);
                // Constants.CLOSE_BUTTON scaled by density and then by btnsz gives the button
                // size; it sits at the top right with zero margins.
                int tmpsz = (int) (Constants.CLOSE_BUTTON * metrics.density);
                tmpsz = Utils.getBtnsz(tmpsz, btnsz, metrics.density);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(tmpsz, tmpsz, Gravity.RIGHT | Gravity.TOP);
                frameParams.setMargins(0, margin, margin, 0);
                contentView.addView(mCheckBox, frameParams);
            } else {
                if (ismute == 1) {
                    videoPlayerView.setMute();
                    mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
                    mCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoPlayerView.setSysMute();
                            mCheckBox.setVisibility(View.GONE);
                        }
                    });
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int margin = (int) (0 * metrics.density);
                    int tmpsz = (int) (Constants.CLOSE_BUTTON * metrics.density);
                    tmpsz = Utils.getBtnsz(tmpsz, btnsz, metrics.density);
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(tmpsz, tmpsz, Gravity.RIGHT | Gravity.TOP);
                    frameParams.setMargins(0, margin, margin, 0);
                    contentView.addView(mCheckBox, frameParams);
                }
            }

        }
    }

    /**
     * ON_TOUCH and ON_DOWNLOADLISTENER tell onResult and onError which click path to resume after
     * task 263. ON_TOUCH is also sent as handler message 0, which adds the close button.
     */
    private static final int ON_OVERRID = 1;
    private static final int ON_DOWNLOADLISTENER = 2;
    private final int ON_TOUCH = 0;
    /**
     * -1 until a touch, bridge or download click sets it.
     */
    private int clickType = -1;
    private int clktype;

    /**
     * Intercepts page navigations; keeps the WebView and URL of the last one in fields so its own
     * task 263 callbacks can finish that click later.
     */
    private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
        private String url;
        private WebView view;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SDKLog.e("onPageStarted", url);
        }

        /**
         * With clktype 1 it queues a request for vlpg, not the clicked URL, and returns true so
         * the WebView does not load; onResult or onError then finish the click.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SDKLog.e("clktype", "ad.clktype ----:" + clktype);
            this.view = view;
            this.url = url;
            if (clktype == 1) {
                HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), this);
                return true;
            }
            return openMethod(lpgclick);

        }

        /**
         * On ret "0" with a click id, a copy of lpgclick gets "__CLICK_ID__" replaced (e.g.
         * "...c=__CLICK_ID__" with id "abc" gives "...c=abc"), the shared lists are rewritten and
         * a non-empty destination link replaces the stored URL. Otherwise the lists stay as they
         * were.
         */
        @Override
        public void onResult(Object obj) {
            TaskEntity taskEntity = (TaskEntity) obj;
            if (263 == taskEntity.taskId) {
                GdtEntity entity = (GdtEntity) taskEntity.outObject;
                SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
                ArrayList<String> replace_lpgclick = new ArrayList<String>();
                if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0")
                        && !TextUtils.isEmpty(entity.getClickid())) {
                    SDKLog.e("clktype", "-----  替换 ----:");
                    for (String i : lpgclick) {
                        replace_lpgclick.add(i.replaceAll("__CLICK_ID__", entity.getClickid()));
                    }
                    lpgclick = Utils.replaceClickId(lpgclick, entity.getClickid());
                    downsucc = Utils.replaceClickId(downsucc, entity.getClickid());
                    installsucc = Utils.replaceClickId(installsucc, entity.getClickid());
                    appactive = Utils.replaceClickId(appactive, entity.getClickid());
                    if (!TextUtils.isEmpty(entity.getDstlink(noxy))) {
                        url = entity.getDstlink(noxy);
                    }
                } else {
                    replace_lpgclick = lpgclick;
                }
                SDKLog.e("clktype", "替换后 ----:" + replace_lpgclick.toString());
                openMethod(replace_lpgclick);
            }
        }

        /**
         * A failed request still completes the click with the untouched lpgclick and the stored
         * URL.
         */
        @Override
        public void onError(Object obj) {
            TaskEntity taskEntity = (TaskEntity) obj;
            if (263 == taskEntity.taskId) {
                openMethod(lpgclick);
            }
        }

        /**
         * Returns true when it handled the URL itself and false to let the WebView load it; when
         * called from onResult or onError the result is dropped. A deeplink the device can resolve
         * wins over the URL.
         */
        private boolean openMethod(ArrayList<String> click) {
            try {

                SDKLog.e("shouldOverrideUrlLoading", url);
                SDKLog.e("info", getClass().getName() + "--上报openMethod lpgclick--");
                if (isTouch) return true;
                Intent intent = null;
                /**
                 * deeplink跳转
                 */
                if (!TextUtils.isEmpty(ad_deeplink)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_deeplink));
                    if (intent != null && Utils.deviceCanHandleIntent(context, intent)) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent);
                        sendProgressTrack(click);
                        finish();
                        return true;
                    }
                }
                // A URL with no scheme makes getScheme return null, the call throws, and the catch
                // falls back to the default WebViewClient decision.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String url_path = uri.getPath().toLowerCase();
                    if (url_path.endsWith(".apk") || url_path.contains(".apk") || Utils.isAPK(url)) {
                        long id = insertDownloadRecord(context, url);
                        if (databaseId == 0) {
                            databaseId = id;
                            if (VideoAd.getInstance().getOnVideoLPGListener() != null)
                                VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                            sendProgressTrack(click);
                            Constants.click_send = click;
                            startDownLoad(id);
                        }
                        return false;
                    } else {
                        // For pages the click is tracked once; a script that widens images to 100%
                        // runs before the URL is loaded again, and false lets the WebView carry on
                        // as well.
                        if (isSendClick) {
                            isSendClick = false;
                            Constants.click_send = click;
                            sendProgressTrack(click);
                        }
                        String jsCode = "javascript:var imgs = document.getElementsByTagName('img');" +
                                "for(var i = 0; i<imgs.length; i++){" +
                                "imgs[i].style.width = '100%';" +
                                "imgs[i].style.height = 'auto';" +
                                "}";
                        view.loadUrl(jsCode);
                        view.loadUrl(url);
                        return false;
                    }
                } else if (scheme.equals("tel")) {
                    Constants.click_send = click;
                    sendProgressTrack(click);
                    Intent telIntent = new Intent();
                    telIntent.setAction(Intent.ACTION_VIEW);
                    telIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    telIntent.setData(Uri.parse(url));
                    context.startActivity(telIntent);
                    return true;
                } else if (scheme.equals("sms")) {
                    Constants.click_send = click;
                    sendProgressTrack(click);
                    Intent smsIntent = new Intent();
                    smsIntent.setAction(Intent.ACTION_VIEW);
                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    smsIntent.setData(Uri.parse(url));
                    context.startActivity(smsIntent);
                    return true;
                } else {
                    Constants.click_send = click;
                    sendProgressTrack(click);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Utils.deviceCanHandleIntent(context, intent)) {
                        context.startActivity(intent);
                        finish();
                        return true;
                    } else {
                        url = Utils.getUrlFromDepLink(url);
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        if (Utils.deviceCanHandleIntent(context, intent)) {
                            context.startActivity(intent);
                            finish();
                        }
                        return true;
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }


    /**
     * Kept so the download click can be resumed from the activity-level onResult and onError.
     */
    private String onDownloadStart_url;

    /**
     * Records the download path as the pending click type; with clktype 1 the click waits for the
     * task 263 response, otherwise it is handled at once.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        SDKLog.e("onDownloadStart", url);
        clickType = ON_DOWNLOADLISTENER;
        onDownloadStart_url = url;
        if (clktype == 1) {
            HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), this);
        } else {
            onDownloadStartClick(url);
        }
    }

    /**
     * Only http(s) URLs whose path ends with ".apk" or that Utils.isAPK accepts start a download;
     * other downloads are ignored. A record is inserted in every matching case, but lpgclick and
     * the download only fire while databaseId is 0.
     */
    private void onDownloadStartClick(String url) {
        try {
            Uri uri0 = Uri.parse(url);
            String scheme0 = uri0.getScheme().toLowerCase();
            if (scheme0.equals("http") || scheme0.equals("https")) {
                String url_path0 = uri0.getPath().toLowerCase();
                if (url_path0.endsWith(".apk") || Utils.isAPK(url)) {
                    long id = insertDownloadRecord(context, url);
                    if (databaseId == 0) {
                        databaseId = id;
                        SDKLog.e("info", getClass().getName() + "--onDownloadStart lpgclick--");
                        sendProgressTrack(lpgclick);
                        Constants.click_send = lpgclick;
                        startDownLoad(id);
                    }
                }
            }
        } catch (Exception o) {
            o.printStackTrace();
        }
    }

    /**
     * Activity-level result for clicks from touch, the JS bridge and onDownloadStart. A successful
     * response rewrites the tracking lists; a non-empty destination link replaces vlpg for touch
     * clicks or the download URL for download clicks before that path resumes.
     */
    @Override
    public void onResult(Object obj) {
        TaskEntity taskEntity = (TaskEntity) obj;
        if (263 == taskEntity.taskId) {
            GdtEntity entity = (GdtEntity) taskEntity.outObject;
            SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
            if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0")
                    && !TextUtils.isEmpty(entity.getClickid())) {
                SDKLog.e("clktype", "-----  替换 ----:");
                lpgclick = Utils.replaceClickId(lpgclick, entity.getClickid());
                downsucc = Utils.replaceClickId(downsucc, entity.getClickid());
                installsucc = Utils.replaceClickId(installsucc, entity.getClickid());
                appactive = Utils.replaceClickId(appactive, entity.getClickid());
            }
            SDKLog.e("clktype", "替换后 ----:" + lpgclick.toString());
            if (clickType == ON_TOUCH) {
                if (!TextUtils.isEmpty(entity.getDstlink(noxy))) {
                    vlpg = entity.getDstlink(noxy);
                }
                onTouchClick();
            }
            if (clickType == ON_DOWNLOADLISTENER) {
                if (!TextUtils.isEmpty(entity.getDstlink(noxy))) {
                    onDownloadStart_url = entity.getDstlink(noxy);
                }
                onDownloadStartClick(onDownloadStart_url);
            }
        }
    }

    /**
     * A failed request resumes the pending click with the unchanged URL and lists.
     */
    @Override
    public void onError(Object obj) {
        TaskEntity taskEntity = (TaskEntity) obj;
        if (263 == taskEntity.taskId) {
            if (clickType == ON_TOUCH) {
                onTouchClick();
            }
            if (clickType == ON_DOWNLOADLISTENER) {
                onDownloadStartClick(onDownloadStart_url);
            }
        }
    }

    /**
     * Only touches on the WebView with a non-empty vlpg count. DOWN stores the start point and
     * every UP runs the click path. Returning false lets the WebView handle the touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (v == adWebView && !TextUtils.isEmpty(vlpg)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getX();
                        dy = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        ux = event.getX();
                        uy = event.getY();
                        clickType = ON_TOUCH;
                        if (clktype == 1) {
                            HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), this);
                        } else {
                            onTouchClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fires lpgclick, then opens a resolvable deeplink, downloads an APK, opens pages in
     * AdActivity, or tries a derived URL for other schemes. The APK branch returns early and
     * leaves finishing to startDownLoad; an unresolvable non-http URL returns without finishing.
     */
    private void onTouchClick() {
        try {
            isTouch = true;
            SDKLog.e(getClass().getName(), "替换lpg-前" + vlpg);
            // vlpg is overwritten, so a later touch finds no coordinate placeholders left and
            // keeps the first touch's values.
            vlpg = replace(vlpg);
            SDKLog.e(getClass().getName(), getClass().getName() + "--替换lpg-后--:" + vlpg);
            // A scheme-less vlpg makes getScheme return null; the exception is caught before any
            // tracking fires.
            Uri uri0 = Uri.parse(vlpg);
            String scheme0 = uri0.getScheme().toLowerCase();
            sendProgressTrack(lpgclick);
            Constants.click_send = lpgclick;
            Intent intent = null;
            /**
             * deeplink跳转
             */
            if (!TextUtils.isEmpty(ad_deeplink)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_deeplink));
            }
            if (intent != null && Utils.deviceCanHandleIntent(context, intent)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } else {
                if (scheme0.equals("http") || scheme0.equals("https")) {
                    String url_path0 = uri0.getPath().toLowerCase();
                    if (url_path0.endsWith(".apk") || Utils.isAPK(vlpg)) {
                        long id = insertDownloadRecord(context, vlpg);
                        if (databaseId == 0) {
                            databaseId = id;
                            SDKLog.e("info", getClass().getName() + "--上报onTouch lpgclick--");
                            if (VideoAd.getInstance().getOnVideoLPGListener() != null)
                                VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                            startDownLoad(id);
                        }
                        return;
                    } else {
                        // Pages open in AdActivity together with the deeplink, the non-empty
                        // tracking lists and dtimes; this activity then finishes.
                        Intent i = new Intent(context, AdActivity.class);
                        i.putExtra("url", vlpg);
                        if (!TextUtils.isEmpty(ad_deeplink)) {
                            i.putExtra("dplink", ad_deeplink);
                        }
                        if (!downsucc.isEmpty()) {
                            i.putExtra("downsucc ", downsucc);
                        }
                        if (!installsucc.isEmpty()) {
                            i.putExtra("installsucc", installsucc);
                        }
                        if (!appactive.isEmpty()) {
                            i.putExtra("appactive", appactive);
                        }
                        i.putExtra("dtimes", dtimes);
                        context.startActivity(i);
                    }
                } else {
                    vlpg = Utils.getUrlFromDepLink(vlpg);

                    Intent pushIntent = new Intent();
                    pushIntent.setAction(Intent.ACTION_VIEW);
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushIntent.setData(Uri.parse(vlpg));
                    if (Utils.deviceCanHandleIntent(context, pushIntent)) {
                        context.startActivity(pushIntent);
                    } else {
                        return;
                    }
                }
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts in wrapper mode while Constants.video_interstitia_full is 0. A non-landscape
     * screen gets the content resized to the "adw" x "adh" extras when both are positive;
     * landscape with the "video_interstitia_full" extra true gets the full screen size. A
     * countdown label still showing is re-added at the top left.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //屏幕旋转时重新设置广告宽高
        try {
            if (Constants.video_interstitia_full == 0&&adActivityContentWrapper!=null&&relativeLayout!=null) {
                Intent i = getIntent();
                if (i != null) {
                    int adw = i.getIntExtra("adw", -1);
                    int adh = i.getIntExtra("adh", -1);
                    if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (adw > 0 && adh > 0) {
                            View content = adActivityContentWrapper.getContentView(this);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            int tmpsz = (int) (23.0 * metrics.density);
                            tmpsz = Utils.getBtnsz(tmpsz, btnsz, metrics.density);
                            TextView tv_waitsec = (TextView) relativeLayout.findViewWithTag("tv_waitsec");
                            if (tv_waitsec != null) {
                                relativeLayout.removeView(tv_waitsec);
                                FrameLayout.LayoutParams secParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.FILL_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                tv_waitsec.setLayoutParams(secParams);
                                relativeLayout.addView(tv_waitsec, secParams);
                            }
                            relativeLayout.setLayoutParams(params);
                            content.setLayoutParams(params);
                        }
                    } else {
                        if (i.getBooleanExtra("video_interstitia_full", false)) {
                            View content = adActivityContentWrapper.getContentView(this);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context), Gravity.CENTER);
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            int tmpsz = (int) (23.0 * metrics.density);
                            tmpsz = Utils.getBtnsz(tmpsz, btnsz, metrics.density);
                            TextView tv_waitsec = (TextView) relativeLayout.findViewWithTag("tv_waitsec");
                            if (tv_waitsec != null) {
                                relativeLayout.removeView(tv_waitsec);
                                FrameLayout.LayoutParams secParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.FILL_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                tv_waitsec.setLayoutParams(secParams);
                                relativeLayout.addView(tv_waitsec, secParams);
                            }
                            content.setLayoutParams(params);
                            relativeLayout.setLayoutParams(params);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fills the four click-coordinate placeholders with the float touch coordinates as text, e.g.
     * a DOWN x of 120.5 gives "120.5"; before any touch all four are "0.0".
     */
    String replace(String url) {
        SDKLog.e(getClass().getName(), "替换前-坐标" + dx + ":" + dy + ":" + ux + ";" + uy);
        return url.replaceAll("IT_CLK_PNT_DOWN_X", dx + "")
                .replaceAll("IT_CLK_PNT_DOWN_Y", dy + "")
                .replaceAll("IT_CLK_PNT_UP_X", ux + "")
                .replaceAll("IT_CLK_PNT_UP_Y", uy + "");
    }

    /**
     * Touch-down and touch-up coordinates recorded by onTouch and used by replace.
     */
    float dx;
    float dy;
    float ux;
    float uy;

    /**
     * Seconds before the wrapper close button appears; the countdown handler decrements it.
     */
    private int waitsec;

    /**
     * Last value returned by getAddTime without adjustment, used to space the next result.
     */
    private long tempTime;
    /**
     * Message 1 is the wrapper countdown tick, which reschedules itself while waitsec stays at or
     * above 0. Message 0 adds the video close button at the top right with 12 px top and right
     * margins.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 倒计时秒数刷新
                    try {
                        if (waitsec >= 0 && tv_waitsec != null) {
                            waitsec--;
                            // Values under 10 get a leading zero, so 4 shows as "04秒".
                            if (waitsec < 10) {
                                tv_waitsec.setText("0" + waitsec + "秒");
                            } else {
                                tv_waitsec.setText(waitsec + "秒");
                            }
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 0:
                    // 添加关闭按钮
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int margin = (int) (0 * metrics.density);
                        int tmpsz = (int) (23.0 * metrics.density);
                        tmpsz = Utils.getBtnsz(tmpsz, btnsz, metrics.density);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tmpsz, tmpsz, Gravity.RIGHT | Gravity.TOP);
                        params.setMargins(margin, 12, 12, margin);
                        contentView.addView(closeButton, params);
                        contentView.requestLayout();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    private TextView tv_waitsec;

    /**
     * 根据时长加上随机毫秒数计算时间
     *
     * @param duration 秒
     * @return 毫秒
     */
    private long getAddTime(int duration) {
        long time = duration * 1000;
        //毫秒
        Random random = new Random();
        int addtime = random.nextInt(1000);
        addtime = addtime % 810;
        addtime = 1000 + addtime;
        time = time + addtime;
        if (tempTime != 0) {
            long c = tempTime - time;
            if (c < 300) {
                return time + 300;
            }
        }
        tempTime = time;
        return time;
    }

    /**
     * Only values above zero are written; -1 and 0 leave the placeholder in place. Every
     * "{_CLOSE-TIME_}" is replaced as plain text, e.g. 5 gives "5".
     */
    @Override
    public String changeCloseTiem(int closeTiem, String html) {
        if (closeTiem != -1)
            if (closeTiem > 0 && html.contains("{_CLOSE-TIME_}")) {
                SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTiem);
                html = html.replace("{_CLOSE-TIME_}", closeTiem + "");
            }
        return html;
    }

    /**
     * Every "{_AD-LOGO_}" is replaced with the logo string when the string is non-empty and the
     * placeholder is present.
     */
    @Override
    public String changeAdLogo(String adLogo, String html) {
        if (!TextUtils.isEmpty(adLogo) && html.contains("{_AD-LOGO_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
            html = html.replace("{_AD-LOGO_}", adLogo);
        }
        return html;
    }

    /**
     * Sets the page's nsdk marker to "yes" and writes the isbtn field into the isbtn marker, so a
     * page built for bridge mode sees "1".
     */
    public String changeYes(String html) {
        if (html.contains("nsdk = \"_NEWSDK_\"")) {
            html = html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
        }

        if (html.contains("isbtn = \"_ISBTN_\"")) {
            html = html.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + isbtn + "\"");
        }
        SDKLog.e("info", getClass().getName() + "changeYeshtml:" + html);
        return html;
    }

    /**
     * Called from page script through the "wzad" bridge on a WebView thread, not the main thread.
     * It takes the same route as a touch click, via task 263 when clktype is 1.
     */
    @JavascriptInterface
    public void downloadlpg() {
        SDKLog.e("info", getClass().getName() + "downloadlpg");
        clickType = ON_TOUCH;
        if (clktype == 1) {
            HttpUtil.AddTaskToQueueHead(vlpg, 263, new GdtParser(), this);
        } else {
            onTouchClick();
        }
    }

    private AdActivityContentWrapper adActivityContentWrapper;

    private NewsFlyView mNewsFlyView;

    /**
     * A completed video is not paused again, and the flying text is paused along with the player.
     */
    @Override
    protected void onPause() {
        if (videoPlayerView != null) {
            if (!isComplete) {
                videoPlayerView.pause();
            }
        }
        if (mNewsFlyView != null) {
            mNewsFlyView.setPause(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (videoPlayerView != null) {
            if (!isComplete) {
                videoPlayerView.resume();
            }
        }
        if (mNewsFlyView != null) {
            mNewsFlyView.setPause(false);
        }
        super.onResume();
    }

    /**
     * One-shot guards: vs fires on the first play only, and imp on the first completion only.
     */
    boolean isStart = false;
    boolean isImpSent = false;

    /**
     * Tells the VideoAd listener the ad started and fires vs the first time playback begins.
     */
    @Override
    public void onVideoPlay(Player player) {
        if (!isStart) {
            if (VideoAd.getInstance().getVideoAdListener() != null)
                VideoAd.getInstance().getVideoAdListener().onVideoAdStart();
            SDKLog.e("info", getClass().getName() + "--开始播放上报 vs--");
            sendProgressTrack(vs);
            isStart = true;
        }

    }

    @Override
    public void onVideoResume(Player player) {

    }

    @Override
    public void onVideoPause(Player player) {

    }

    /**
     * Hides the sound button, fires vc and either reveals the page (reloading it unless it shows
     * about:blank) or restarts the video in game mode. The finally block always sends message 0,
     * so the close button is added even if a step above throws.
     */
    @Override
    public void onVideoComplete(Player player) {
        try {
            if (mCheckBox != null) {
                mCheckBox.setVisibility(View.GONE);
            }
            isComplete = true;
            SDKLog.e("info", getClass().getName() + "--sendTrack vc上报--");
            sendProgressTrack(vc);
            if (!isPlayGame) {
                mNewsFlyView.stop();
                mNewsFlyView.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.GONE);
                adWebView.requestFocus();
                adWebView.requestLayout();
                SDKLog.e("info", "onVideoComplete:" + adWebView.getUrl() + "---cangoback:" + adWebView.canGoBack());
                if (!adWebView.getUrl().endsWith("about:blank")) {
                    adWebView.reload();
                }
                webViewLayout.setVisibility(View.VISIBLE);
            } else {
                videoPlayerView.start();
            }

            if (!isImpSent) {
                isImpSent = true;
                SDKLog.e("info", getClass().getName() + "--sendTrack imp上报--");
                sendTrack(imp);
            }
            ImageView logoImageView = (ImageView) contentView.findViewWithTag("logoImage");
            if (logoImageView != null) {
                contentView.removeView(logoImageView);
            }
        } catch (Exception e) {
        } finally {
            mHandler.sendEmptyMessageDelayed(ON_TOUCH, 0);
        }
    }

    /**
     * Reports the failure to the VideoAd listener and closes the activity.
     */
    @Override
    public void onVideoError(Player player) {
        if (VideoAd.getInstance().getVideoAdListener() != null)
            VideoAd.getInstance().getVideoAdListener().onVideoAdFailed("播放失败");
        finish();
    }

    @Override
    public void onVideoVolumeChanged(Player player, int volume) {

    }

    @Override
    public void onVideoClick(Player player) {

    }

    /**
     * Stores the position used for {_PLAYMSEC_} and forwards progress to the VideoAd listener. A
     * pt entry fires with sendTrack, with no deduplication, whenever a reported position equals
     * its key.
     */
    @Override
    public void onVideoProgress(Player player, int currentPosition, int maxPosition) {
        this.currentPosition = currentPosition;
        if (VideoAd.getInstance().getVideoAdListener() != null)
            VideoAd.getInstance().getVideoAdListener().onVideoAdProgress(currentPosition, maxPosition);
        try {
            if (pt.containsKey(currentPosition)) {
                ArrayList<String> list=pt.get(currentPosition);
                SDKLog.e("info", getClass().getName() + "--进度上报--");
                sendTrack(list);
            }
            if (keep == 0) {
                int t = maxPosition / 3;
            }
        } catch (Exception o) {
        }
    }

    /**
     * Replaces {_PLAYMSEC_} with the current position, e.g. "x?t={_PLAYMSEC_}" at 12000 gives
     * "x?t=12000", skips URLs already marked as sent, then queues task 260 with no listener.
     * Firing the same list again at the same position sends nothing new.
     */
    public void sendProgressTrack(ArrayList<String> list) {
        SDKLog.e("info", getClass().getName() + "--sendProgressTrack上报--");
        try {
            for (String str : list) {
                str = str.replace("{_PLAYMSEC_}", currentPosition + "");
                SDKLog.e("sendProgressTrack ",str);
                if (isSendLpgClick.containsKey(str)) {
                    if (isSendLpgClick.get(str)) {
                        continue;
                    }
                }
                isSendLpgClick.put(str, true);
                HttpUtil.AddTaskToQueueHead(str, 260,
                        new ClickParser(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues every URL as task 260 on each call; unlike sendProgressTrack it neither substitutes
     * nor deduplicates.
     */
    public void sendTrack(ArrayList<String> list) {
        try {
            for (String click_send : list) {
                SDKLog.e("info", getClass().getName() + "上报的url:" + click_send);
                HttpUtil.AddTaskToQueueHead(click_send, 260,
                        new ClickParser(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles geolocation requests, script dialogs, progress and title for the landing page
     * outside bridge mode.
     */
    private class LPGWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        /**
         * Asks the user with a non-cancelable dialog; the choice is passed to the callback with
         * retain false, so it is not remembered.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            new AlertDialog.Builder(InterstitialAdActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }

        /**
         * Once the activity is destroyed or finishing the alert is swallowed. Otherwise its
         * message is shown in a dialog, but the result is confirmed at once, so the script carries
         * on without waiting for the user.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            if (isDestroyed()) {
                return true;
            }
            if (isFinishing()) {
                return true;
            }
            new AlertDialog.Builder(InterstitialAdActivity.this, 4)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();

            result.confirm();
            return true;
        }

        /**
         * The result is confirmed before super runs, so the script receives OK.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {

            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * The prompt is confirmed before super runs, so the script receives a confirmed result.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            InterstitialAdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            InterstitialAdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);

        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * After a completed video it fires lpgclose and reports completion, otherwise it fires vi; the
     * player is then stopped and the close reported. In wrapper mode there is no player, so none
     * of this tracking fires.
     */
    @Override
    protected void onDestroy() {
        try {
            if (videoPlayerView != null) {
                if (isComplete) {
                    sendProgressTrack(lpgclose);
                    if (VideoAd.getInstance().getVideoAdListener() != null)
                        VideoAd.getInstance().getVideoAdListener().onVideoAdComplete();
                } else {
                    sendProgressTrack(vi);
                }
                videoPlayerView.stopAd();
                videoPlayerView = null;
                if (VideoAd.getInstance().getVideoAdListener() != null)
                    VideoAd.getInstance().getVideoAdListener().onVideoAdClose();
            }
            if (mNewsFlyView != null) {
                mNewsFlyView.stop();
            }
            System.gc();
        } catch (Throwable e) {
        }
        if (mClocseInterstitialAdActivityReceiver!=null){
            try {
                unregisterReceiver(mClocseInterstitialAdActivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // unbindService throws when this connection was never bound, which is why the call sits in
        // its own try block.
        try {
            getApplicationContext().unbindService(mConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Finishes the activity on any broadcast that passes the filter registered in onCreate.
     */
    class ClocseInterstitialAdActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a mobile connection, unless "hidedtip" is 1, the user chooses: cancel still starts the
     * service with isdown false, resets databaseId and finishes, while confirm starts it with
     * isdown true. Without the dialog the confirm path runs at once. Every path binds through the
     * application context and finishes the activity.
     */
    private void startDownLoad(long id) {
        boolean isNetWork = NetworkUtil.getInstance(context).isMobileConnected();
        boolean hidddlg = getIntent().hasExtra("hidedtip") && getIntent().getIntExtra("hidedtip", 0) == 1;
        if (isNetWork && !hidddlg) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).
                    setMessage("您当前在移动网络环境下，是否继续下载?").setCancelable(false)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
                            service.putExtra("action", "b");
                            service.putExtra("id", id);
                            service.putExtra("dtimes", dtimes);
                            service.putExtra("isdown", false);
                            context.getApplicationContext().startService(service);
                            context.getApplicationContext().bindService(service, mConnection, BIND_AUTO_CREATE);
                            databaseId = 0;
                            finish();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.showToast(context, "正在下载中...请稍候!");
                            Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
                            service.putExtra("action", "b");
                            service.putExtra("id", id);
                            service.putExtra("isdown", true);
                            service.putExtra("dtimes", dtimes);
                            context.getApplicationContext().startService(service);
                            context.getApplicationContext().bindService(service, mConnection, BIND_AUTO_CREATE);
                            finish();
                        }
                    }).create();
            alertDialog.show();
        } else {
            Utils.showToast(context, "正在下载中...请稍候!");
            Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
            service.putExtra("action", "b");
            service.putExtra("id", id);
            service.putExtra("isdown", true);
            service.putExtra("dtimes", dtimes);
            context.getApplicationContext().startService(service);
            context.getApplicationContext().bindService(service, mConnection, BIND_AUTO_CREATE);
            finish();
        }
    }

    /**
     * Copies the ad's package, MD5, app details and joined tracking lists into a Record and
     * returns the id DatabaseUtils.insertRecord gives it. Callers compare that id with databaseId
     * before starting a download.
     */
    public long insertDownloadRecord(Context context, String url) {
        Record record = new Record();
        record.setUrl(url);
        if (!TextUtils.isEmpty(pkg)) {
            record.setPkgName(pkg);
        }
        record.setCname(Utils.list2String(cname));
        record.setDownsucc(Utils.list2String(downsucc));
        record.setInstallsucc(Utils.list2String(installsucc));
        record.setAppactive(Utils.list2String(appactive));
        record.setApkmd5(md5);
        record.setSin(sin);
        record.setRpt(rpt);
        record.setAppname(appname);
        record.setAppicon(appicon);
        long id = DatabaseUtils.insertRecord(context, record);
        SDKLog.e("------------------------", id + " iddd ");
        return id;
    }


}
