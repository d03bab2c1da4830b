/*
 * Shows a web page in an in-app WebView and links it to native screens, sounds, sharing, payment
 * and rewarded video ads. The page address and title come from the launching intent, either as
 * plain extras or inside a JSON "extraMap" whose URL gets the user's token appended. Each
 * navigation first goes through checkUrlNative, where marker substrings open activities or play
 * sounds; payment schemes are handed to external apps, and every other URL is reloaded with a
 * Referer header and becomes the tracked current url. Results flow back into the page as
 * javascript: calls when EventBus delivers pay, share or video-ad events, all handled on the main
 * thread. Ad SDK setup and lifecycle forwarding run only when RealPackageChecker accepts the
 * package name, and the file chooser uses request code 2 shared by take and onActivityResult.
 */
package com.bratetix.onetwo.module.room.viewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.RealPackageChecker;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseJsActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.module.dynamic.publish.PublishPicActivity;
import com.bratetix.onetwo.module.dynamic.publish.RecordVideoPreActivity;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.bratetix.onetwo.module.personal.balance.PayData;
import com.bratetix.onetwo.module.personal.wawa.MyWaWaActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;
import com.bratetix.onetwo.module.room.extra.WaWaRoomShare;
import com.bratetix.onetwo.module.room.viewer.jsbridge.JsBridge;
import com.bratetix.onetwo.widget.activity.ShareActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.open.Yodo1Advert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.util.CipherUtil;
import lib.util.IntentUtil;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuaWaWaWebActivity extends BaseJsActivity {
    private ImageView iv_back;
    private ImageView iv_share;
    private TextView tv_title;
    private WebView webView;

    /**
     * Pending upload callback from onShowFileChooser, which takes an array of URIs; it is answered
     * and cleared in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * File location the camera apps are told to write into; used as the result when the picker
     * returns OK but names no content.
     */
    private Uri imageUri;
    /**
     * Pending single-URI upload callback from the openFileChooser overloads; it is answered and
     * cleared in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;

    private VideoCallback mVideoCallback;
    private IUnityAdsListener mUnityAdsCallBack;
    /**
     * Secret from the page after decryption (or as given, if decryption fails); it is echoed back
     * in videoadv_success_callback.
     */
    private String mAdvSec;
    private String sharepic;
    private String shareurl;
    /**
     * Set after an external payment app was launched; the next onResume then closes this screen.
     */
    private boolean isH5Pay = false;
    /**
     * Reused for every intercepted load; only the Referer key is ever written, so each put
     * replaces the previous value.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    private boolean hasYouMiAds = false;
    /**
     * Address of the current page: starts as the intent value and is replaced on each navigation
     * that is reloaded here, so the Referer follows the latest page.
     */
    private String url;
    private String title;

    /**
     * With a null intent a bare one is built; otherwise the caller's intent is retargeted to this
     * class and keeps all its extras.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ZhuaWaWaWebActivity.class);
        } else {
            intent.setClass(context, ZhuaWaWaWebActivity.class);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhuawawa_web);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        String extraMap = intent.getStringExtra("extraMap");
        // Plain extras are used only when no extraMap is given; a JSON extraMap takes priority
        // over "title" and "url".
        if (TextUtils.isEmpty(extraMap)) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(extraMap);
                title = jsonObject.optString("webtitle");
                String webUrl = jsonObject.optString("weburl");
                url = TextUtils.isEmpty(webUrl) ? "" : webUrl + "&token=" + App.getApp().getUserInfo().token;
            } catch (JSONException e1) {
                // Malformed JSON leaves both empty, so the page falls back to the main host and
                // the title to the page's own.
                title = "";
                url = "";
            }
        }
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.mainHostResolved;
        }
        sharepic = intent.getStringExtra("sharepic");
        shareurl = intent.getStringExtra("shareurl");
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Sharing needs both a picture and a link, so the icon is hidden (keeping its space)
        // unless both extras are present.
        if (TextUtils.isEmpty(sharepic) || TextUtils.isEmpty(shareurl)) {
            iv_share.setVisibility(View.INVISIBLE);
        } else {
            iv_share.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Needed by the three @Subscribe handlers below; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both ad SDKs are started only for the accepted package; the same check guards every
        // Yodo1Advert lifecycle call below, so they stay consistent.
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            Yodo1Advert.initSDK(this, "YOUR_DRATENO_APP_KEY");
            Yodo1Advert.setOnLog(false);
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", newUnityAdCallBack());
        }

        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        initWebview();
        // Added after initWebview and to the fallback host too, so it is always appended with "&"
        // whatever the URL's query.
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            url += "&version=1";
        }


        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            Yodo1Advert.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            Yodo1Advert.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            Yodo1Advert.onDestroy(this);
        }
        // Both players are stopped and released before the page is torn down, so no sound outlives
        // the screen.
        stopBGM();
        stopBtn();
        EventBus.getDefault().unregister(this);
        // Loading a blank page first clears the current content before the WebView is destroyed.
        webView.loadData("", "text/html", "UTF-8");
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.webview);
        framView = findViewById(R.id.framView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                share();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            Yodo1Advert.onResume(this);
        }
        // Coming back from a payment app ends this screen instead of showing the page again.
        if (isH5Pay) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (RealPackageChecker.isRealAppPackage(getPackageName())) {
            Yodo1Advert.onPause(this);
        }
        super.onPause();

    }

    private void share() {
        Intent intent = new Intent();
        intent.putExtra("mode", ShareActivity.MODE_WEB_SHARE);
        intent.putExtra("sharetitle", title);
        intent.putExtra("sharedes", title);
        intent.putExtra("sharepic", sharepic);
        intent.putExtra("shareurl", shareurl);
        ShareActivity.startFrom(this, intent);
    }

    @Override
    public void zww_hq_pk_share(String data) {
        Intent intent = new Intent();
        intent.putExtra("mode", ShareActivity.MODE_HQPK_SHARE);
        intent.putExtra("nickname", App.getApp().getUserInfo().nickname);
        intent.putExtra("shareurl", data);
        ShareActivity.startFrom(this, intent);
    }

    /**
     * Handles URLs through which the page calls into the app.
     *
     * @return true if the URL was consumed here
     */
    private boolean checkUrlNative(String url) {
        Log.d("checkUrlNative", "checkUrlNative: " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Branches are tried in order and the first match wins, so a URL holding two markers
        // triggers only the earlier one.
        if (url.endsWith("zww/")) {
            finish();
            return true;
        } else if (url.contains("feedback.php")) {
            Intent intent = new Intent();
            // The query is appended with "?", so the original URL is expected to have none.
            intent.putExtra("url", url + "?testwx=1&from=android");
            WebActivity.startFrom(this, intent);
            return true;
        } else if (url.contains("mydolls.php")) {
            MyWaWaActivity.startFrom(this, null);
            // The page is closed after opening the dolls list, unlike the other screens, which are
            // opened on top of it.
            finish();
            return true;
        } else if (url.contains("help.php")) {
            Intent intent = new Intent();
            intent.putExtra("url", url + "?testwx=1&from=android");
            WebActivity.startFrom(this, intent);
            return true;
        } else if (url.contains("jscallnative_type_0")) {
            PublishPicActivity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_type_1")) {
            RecordVideoPreActivity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_type_2")) {
            StartShowActivity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_type_3_")) {
            // The text after the marker is the id: ".../jscallnative_type_3_42" gives subs[1] =
            // "42".
            String[] subs = url.split("jscallnative_type_3_");
            String dynamicid = subs[1];
            Intent intent = new Intent();
            intent.putExtra("dynamicid", dynamicid);
            DynamicDetailActivity.startFrom(this, intent);
            return true;
        } else if (url.contains("loadComplete")) {
            return true;
        } else if (url.contains("jscallnative_music_on")) {
            playBGM();
            return true;
        } else if (url.contains("jscallnative_music_off")) {
            stopBGM();
            return true;
        } else if (url.contains("jscallnative_btn_play")) {
            playBtn();
            return true;
        } else if (url.contains("jscallnative_refresh_balance")) {
            return true;
        } else if (url.contains("jscallnative_pay")) {
            MyBalance2Activity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_openurl_")) {
            try {
                // The text after the marker is opened as a new instance of this same screen; any
                // failure in extracting or launching is ignored and the URL still counts as
                // handled.
                String[] subs = url.split("jscallnative_openurl_");
                String dynamicid = subs[1];
                Intent intent = new Intent();
                intent.putExtra("url", dynamicid);
                startFrom(this, intent);
            } catch (Exception e) {

            }
            return true;
        } else if (url.contains("jscallnative_roomshare")) {
            try {
                Intent intent = new Intent();
                intent.putExtra("mode", ShareActivity.MODE_WAWA_ROOM_SHARE);
                intent.putExtra("nickname", App.getApp().getUserInfo().nickname);
                // The user's avatar, turned into a full image URL, serves as the share picture.
                intent.putExtra("sharepic", ApiUrls.getImageUrl(App.getApp().getUserInfo().avatar));
                ShareActivity.startFrom(this, intent);
            } catch (Exception e) {

            }
            return true;
        } else {
            return false;
        }
    }


    private void initWebview() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The whole user agent is replaced by this fixed string rather than extended.
        webSettings.setUserAgentString("User-Agent:Android");
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);


        // Fixed at 100 so the system font size does not rescale page text.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        // Pages reach the native side through the "zwwapp" object on window.
        webView.addJavascriptInterface(new JsBridge(this), "zwwapp");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Native markers are checked first, then payment schemes, and only then the
                // generic reload below.
                if (checkUrlNative(url)) {
                    return true;
                }
                // Payment app links cannot load in the WebView, so they are opened as external
                // intents; if no app can take them, a toast is shown and the URL is still
                // consumed.
                if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                    try {
                        Intent intent = IntentUtil.getOpenUrlIntent(url);
                        startActivity(intent);
                        isH5Pay = true;
                    } catch (Exception e) {
                        showToastShort("未安装相应的支付应用");
                    }
                    return true;
                }
                // only the page's origin: its address carries the user's token
                Uri from = Uri.parse(ZhuaWaWaWebActivity.this.url);
                extraHeaders.put("Referer", from.getScheme() + "://" + from.getAuthority() + "/");
                // Loading the URL here, rather than returning false, is what lets the extra header
                // go with the request.
                view.loadUrl(url, extraHeaders);
                ZhuaWaWaWebActivity.this.url = url;
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if ("weixin".equals(title)) {
                    return;
                }
                if (TextUtils.isEmpty(ZhuaWaWaWebActivity.this.title)) {
                    ZhuaWaWaWebActivity.this.title = title;
                    tv_title.setText(title);
                }
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The overlay fades in step with loading: progress 40 gives alpha 0.6, and 100
                // makes it fully transparent.
                framView.setAlpha(1 - newProgress / 100f);
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the WebView waits until the stored callback gets a value in
                // onActivityResultAboveL.
                mUploadCallbackAboveL = filePathCallback;
                take();
                return true;
            }

            // These overloads are not marked @Override; all three store the single-URI callback
            // and open the same picker.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                take();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                take();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the request started by take(); other results are left to the superclass.
        if (requestCode == 2) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // Null on cancel or when the picker returned no intent.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback wins when both are pending, and then only it is answered here.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                if (result == null) {
                    // An OK result without data means a camera app wrote to imageUri, so that file
                    // is returned; a cancel returns null.
                    mUploadMessage.onReceiveValue(resultCode == RESULT_OK ? imageUri : null);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * Builds the URI array for the newer chooser callback and always answers it, giving null when
     * the picker was cancelled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 2 || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                // No intent after OK means the camera output was written to imageUri.
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // With several picked items, each item's URI fills the array in order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI replaces any ClipData result, so the final array holds just
                // that one.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
                // OK with neither ClipData nor data falls back to the camera file.
                if (results == null)
                    results = new Uri[]{imageUri};
            }
        }
        // Both branches deliver the same value and clear the callback, so each request is answered
        // only once.
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }

        return;
    }

    private void take() {
        // Photos go under the public Pictures folder in "MyApp"; the folder is created on first
        // use.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // Names are unique by time: a call at millisecond 1700000000000 gives
        // "IMG_1700000000000.jpg".
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit capture intent per installed camera activity, each told to write to
        // imageUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);
        }

        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // The gallery picker is the main choice, with the camera intents offered beside it; the
        // result returns with code 2.
        final Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, 2);
    }


    /**
     * A PayData event makes the page run pay_success_callback; MAIN delivery keeps the WebView
     * call on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayBack(PayData payData) {
        if (webView != null) {
            webView.loadUrl("javascript:pay_success_callback()");
        }
    }

    /**
     * A WaWaRoomShare event makes the page run share_success_callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayBack(WaWaRoomShare payData) {
        if (webView != null) {
            webView.loadUrl("javascript:share_success_callback()");
        }
    }

    /**
     * Background music player, looped by its completion listener.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Short click-sound player, separate so a click does not stop the music.
     */
    private MediaPlayer mMediaPlayerBtn;
    /**
     * Descriptor of the bundled music, opened once and reused for later plays.
     */
    private AssetFileDescriptor mAssetFileDescriptor;
    /**
     * Path of the downloaded music: null before the first lookup, "" when no music is configured.
     */
    private String mLocalMusic;
    private File mLocalMusicFile;

    /**
     * Overlay above the WebView whose alpha follows load progress.
     */
    private View framView;

    /**
     * Plays the bundled click sound; a click during playback releases that player and starts a
     * fresh one by recursion.
     */
    @Override
    public void playBtn() {
        if (mMediaPlayerBtn == null) {
            mMediaPlayerBtn = new MediaPlayer();
        } else {
            if (mMediaPlayerBtn.isPlaying()) {
                mMediaPlayerBtn.stop();
                mMediaPlayerBtn.release();
                mMediaPlayerBtn = null;
                playBtn();
            }
        }
        try {
            mMediaPlayerBtn.reset();
            AssetFileDescriptor mAssetFileDescriptor = getAssets().openFd("music/btn.mp3");
            try {
                mMediaPlayerBtn.setDataSource(mAssetFileDescriptor.getFileDescriptor(), mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
            } finally {
                // The descriptor is closed as soon as setDataSource returns, which MediaPlayer
                // allows.
                mAssetFileDescriptor.close();
            }
            mMediaPlayerBtn.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayerBtn.prepare();
            mMediaPlayerBtn.setVolume(1, 1);
            mMediaPlayerBtn.start();
        } catch (IOException e) {
        }

    }

    /**
     * Any error from stop or release is ignored, and the field is cleared either way so the next
     * play starts fresh.
     */
    private void stopBtn() {
        if (mMediaPlayerBtn != null) {
            try {
                mMediaPlayerBtn.stop();
                mMediaPlayerBtn.release();
            } catch (Exception e) {
            }

            mMediaPlayerBtn = null;
        }
    }

    /**
     * Plays and loops the room music: it prefers the configured file in local storage and falls
     * back to the bundled asset.
     */
    private void playBGM() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                playBGM();
            }
        }
        try {
            mMediaPlayer.reset();


            // The lookup runs once; a "" result is kept, so a music URL configured later is not
            // picked up by this screen.
            if (mLocalMusic == null) {
                mLocalMusic = getLocalMusic();
            }
            boolean canUseLocal = false;
            if (!TextUtils.isEmpty(mLocalMusic)) {
                if (mLocalMusicFile == null) {
                    mLocalMusicFile = new File(mLocalMusic);
                }
                // Existence is checked on each play, so a file that arrives after the first play
                // is used the next time.
                canUseLocal = mLocalMusicFile.exists();

            }

            if (canUseLocal) {
                mMediaPlayer.setDataSource(mLocalMusic);
            } else {
                if (mAssetFileDescriptor == null) {
                    mAssetFileDescriptor = getAssets().openFd("music/bgmusic.mp3");
                }
                mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(), mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(1, 1);
            mMediaPlayer.start();
            // Restarting on completion makes the music loop until stopBGM clears the player.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playBGM();
                }
            });
        } catch (IOException e) {
        }
    }

    private void stopBGM() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
            }

            mMediaPlayer = null;
        }
    }

    private String getLocalMusic() {
        AppConfig app_config = App.getApp().getAppConfig();
        if (!TextUtils.isEmpty(app_config.music_url)) {
            String[] splits = app_config.music_url.split("/");
            String filename = splits[splits.length - 1];
            return StoragePaths.roomDir + filename;
        } else {
            return "";
        }
    }

    @Override
    public void showVideoAdv(String secret) {
        boolean hasYodoAdv = Yodo1Advert.videoIsReady(this);
        boolean hasUnityAdv = UnityAds.isReady();
        boolean hasYouMiAdv = hasYouMiAds;

        // At least one provider must be ready; otherwise only a waiting toast is shown.
        if (!hasYodoAdv && !hasUnityAdv && !hasYouMiAdv) {
            showToastShort("视频还在路上，您再等一会儿吧");
            return;
        }
        try {
            // Decryption failure keeps the raw secret, so the page always gets something back.
            this.mAdvSec = CipherUtil.decrypt(secret, "YOUR_ADV_SECRET_KEY");
        } catch (Exception e) {
            this.mAdvSec = secret;
        }
        long current = DateUtil.currentTimeMillis();

        // Time since the last completed view of each provider, read from App statics, so the limit
        // holds across screens.
        long gotDrateNo = current - App.mLastYoDo1AdvTime;
        long gotUnity = current - App.mLastUnityAdvTime;
        long gotYouMi = current - App.mLastYouMiAdvTime;

        // each ad provider may be shown at most once every two minutes
        if (gotUnity > 120000L && hasUnityAdv) {
            playUnity();
            return;
        }
        if (gotYouMi > 120000L && hasYouMiAdv) {
            playYouMi();
            return;
        }
        if (gotDrateNo > 120000L && hasYodoAdv) {
            playDrateNo();
            return;
        }

        // Reached when every ready provider is still within its two-minute window.
        showToastShort("您刚看过视频，还是再等2分钟吧");
    }

    private boolean playDrateNo() {
        if (Yodo1Advert.videoIsReady(this)) {
            // The video result comes back through the cached callback from newYoDo1CallBack.
            Yodo1Advert.showVideo(this, newYoDo1CallBack());
            return true;
        } else {
            return false;
        }
    }

    private boolean playUnity() {
        if (UnityAds.isReady()) {

            // Completion is reported to the listener given at UnityAds.initialize.
            UnityAds.show(this);
            return true;
        } else {
            return false;
        }
    }

    private boolean playYouMi() {
        if (hasYouMiAds) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The SDK callback is routed through EventBus, so the page is told on the main thread.
     */
    private void videoAdsOk() {
        EventBus.getDefault().post(new VideoAdsEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callWebVideoSuccess(VideoAdsEvent event) {
        if (webView != null) {
            webView.loadUrl("javascript:videoadv_success_callback(\"" + mAdvSec + "\")");
        }
    }


    /**
     * Built once and reused for every Yodo1Advert video, so only onVideoClosed with true counts as
     * a reward and starts the cooldown.
     */
    private VideoCallback newYoDo1CallBack() {
        if (mVideoCallback == null) {
            mVideoCallback = new VideoCallback() {
                @Override
                public void onVideoClosed(boolean b) {
                    if (b) {
                        videoAdsOk();
                        App.mLastYoDo1AdvTime = DateUtil.currentTimeMillis();
                    }
                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoShow() {

                }

                @Override
                public void onVideoShowFailed(AdErrorCode adErrorCode) {

                }
            };
        }
        return mVideoCallback;
    }

    /**
     * Only a COMPLETED finish rewards the page and records the time; other finish states do
     * neither, so the cooldown does not start.
     */
    private IUnityAdsListener newUnityAdCallBack() {
        if (mUnityAdsCallBack == null) {
            mUnityAdsCallBack = new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String s) {

                }

                @Override
                public void onUnityAdsStart(String s) {

                }

                @Override
                public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                    if (UnityAds.FinishState.COMPLETED == finishState) {
                        videoAdsOk();
                        App.mLastUnityAdvTime = DateUtil.currentTimeMillis();
                    }
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                }
            };
        }
        return mUnityAdsCallBack;
    }
}
