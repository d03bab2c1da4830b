package com.bratetix.onetwo.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdBannerListener;
import com.altavel.adsdk.AdSize;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.AdView;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.ConfigureModule;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdActivity;
import com.altavel.adsdk.JavaScriptInterface;
import com.altavel.adsdk.VideoAd;
import com.altavel.adsdk.VideoAdListener;
import com.altavel.adsdk.WZAdWebView;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.nativead.AdMobNativeLoader;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.CampaignUnit;
import com.mobvista.msdk.out.NativeLoadListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import api.AdRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK com.altavel.adsdk as an app calls it: banner, interstitial, video, config and sign-in. */
public class AltavelAdTest extends AdsTest {

    /** A banner shows the stand-in's ad and reports the impression and the click. */
    @Test
    public void bannerShowsTheAdAndReportsImpressionAndClick() throws Exception {
        Activity host = host();
        List<String> events = new ArrayList<String>();
        AdView banner = new AdView(host, AdSize.BANNER_320X50, "altavel-demo");
        banner.setAdListener(new AdBannerListener() {
            @Override
            public void onAdShow(Object obj) {
                events.add("show");
            }

            @Override
            public void onAdError(String error) {
                events.add("error " + error);
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }
        });
        host.addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        waitFor(() -> events.contains("show"));
        WZAdWebView view = field(banner, "frontWebView");
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("src=\"" + BASE + "files/share.png\" alt=\"Doll Party\" width=\"320\" height=\"50\""));
        assertFalse(view.getSettings().getAllowFileAccess());
        loaded(view);
        assertTrue(find(banner, WZAdWebView.class).contains(view));
        waitFor(() -> AdRoutes.last.tracked().contains("imp:1"));

        page(view).adWebClick(BASE + "adtrack?ad=1&e=click");
        assertEquals("click", events.get(events.size() - 1));
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        Activity landingPage = start(landing);
        assertEquals(BASE + "files/altavel_landing.html", shadowOf(find(landingPage.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
        waitFor(() -> AdRoutes.last.tracked().contains("click:1"));
    }

    /**
     * An interstitial loads, is ready, shows in InterstitialAdActivity with its impression
     * reported once, and closes; a closed one is not ready again.
     */
    @Test
    public void interstitialLoadsShowsAndCloses() {
        Activity host = host();
        InterstitialAd ad = new InterstitialAd(host, "altavel-demo");
        ad.loadInterstitialAd();
        waitFor(() -> field(ad, "frontWebView") != null);
        WZAdWebView view = field(ad, "frontWebView");
        assertFalse(ad.isInterstitialAdReady());
        loaded(view);
        assertTrue(ad.isInterstitialAdReady());

        ad.showInterstitialAd(host);
        ActivityController<InterstitialAdActivity> shown = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        View screen = shown.get().getWindow().getDecorView();
        assertTrue(find(screen, WZAdWebView.class).contains(view));
        assertEquals("javascript:getShowUrl()", shadowOf(view).getLastLoadedUrl());
        page(view).setShowUrl(BASE + "adtrack?ad=1&e=imp");
        waitFor(() -> count("imp:1") == 1);
        // a touch that is no click leaves it open
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.get().isFinishing());

        find(screen, ImageButton.class).get(0).performClick();
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        assertFalse(ad.isInterstitialAdReady());
        ad.showInterstitialAd(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, count("imp:1"));
    }

    /** Tapping an app's interstitial downloads the app (reported) and opens the installer on it. */
    @Test
    public void appAdTapDownloadsAndInstalls() {
        Activity host = host();
        InterstitialAd ad = new InterstitialAd(host, "altavel-demo");
        ad.loadInterstitialAd();
        waitFor(() -> field(ad, "frontWebView") != null);
        page(field(ad, "frontWebView")).adWebClick(BASE + "adtrack?ad=1&e=click");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> AdRoutes.last.tracked().containsAll(Arrays.asList("click:1", "download:1")));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.bratetix.onetwo.altavel.fileprovider/altavel_download/"
                + MD5.getMD5(BASE + "files/app.apk") + ".apk", install.getData().toString());
    }

    /** A video ad loads its file, plays in InterstitialAdActivity to the end, and rewards when closed. */
    @Test
    public void videoPlaysToTheEndAndRewards() {
        Activity host = host();
        List<String> events = new ArrayList<String>();
        VideoAd video = VideoAd.getInstance().init(host, "altavel-demo", recorder(events));
        video.loadVideoAd();
        waitFor(() -> !events.isEmpty());
        assertEquals("ready", events.get(0));
        assertTrue(video.isVideoReady());
        String file = DownloadService.DL_PATH + MD5.getMD5(BASE + "files/altavel_video.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2000, 0));

        video.playVideoAd();
        ActivityController<InterstitialAdActivity> player = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        View screen = player.get().getWindow().getDecorView();
        waitFor(() -> events.contains("start"));
        waitFor(() -> !find(screen, ImageButton.class).isEmpty());
        find(screen, ImageButton.class).get(0).performClick();
        player.pause().stop().destroy();
        assertEquals(Arrays.asList("ready", "start", "complete", "close"), events);
        waitFor(() -> AdRoutes.last.tracked().containsAll(Arrays.asList("vstart:1", "progress:1", "vend:1", "vclose:1")));
    }

    /** After five answers without an ad in a row the SDK asks no more for a while. */
    @Test
    public void noFillThenNoRequestsForAWhile() {
        Activity host = host();
        List<String> events = new ArrayList<String>();
        VideoAd video = VideoAd.getInstance().init(host, "altavel-unknown", recorder(events));
        for (int i = 1; i <= 5; i++) {
            video.loadVideoAd();
            int answers = i;
            waitFor(() -> events.size() == answers);
        }
        assertEquals(Collections.nCopies(5, "failed " + ErrorCode.AD_NOT_FOUND.getCode()), events);
        video.loadVideoAd();
        assertEquals("failed " + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), events.get(5));
    }

    /** The app's config and sign-in are fetched and stored (on the "mi" channel its Xiaomi ids too), once a day. */
    @Test
    public void configAndSignInAreStored() {
        Activity host = host();
        AdManager.getInstance().initAdManager(host, "altavel-mi");
        waitFor(() -> "mi".equals(ConfigureModule.getConfigureData("", "c")));
        assertTrue(new File(AppInfo.packageDataDir + "/Altavel/config.cfg").isFile());

        PreferencesHelper prefs = PreferencesHelper.getInstance(host);
        AltavelAdAPI.getInstance().signIn(host, "altavel-mi", "interst");
        waitFor(() -> "2882303761517000001".equals(prefs.getMI_APPID()));
        assertEquals(Utils.getDate(), prefs.getSignInAidDate("altavel-miinterst"));
        AltavelAdAPI.getInstance().signIn(host, "altavel-mi", "interst");
        AltavelAdAPI.getInstance().signIn(host, "altavel-mi", "video");
        waitFor(() -> AdRoutes.last.signIns().contains("altavel-mi/video"));
        assertEquals(Arrays.asList("altavel-mi/interst", "altavel-mi/video"), AdRoutes.last.signIns());
    }

    /** MobVista: a native ad from Google Mobile Ads becomes a campaign, bound to the ad's view. */
    @Test
    public void mobVistaNativeAdFromGoogleAds() {
        Activity host = host();
        AdMobNativeLoader loader = new AdMobNativeLoader();
        assertTrue(loader.init(host, "ca-app-pub-0000000000000000/1", "both", false));
        List<Campaign> loaded = new ArrayList<Campaign>();
        loader.loadAd(new NativeLoadListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns) {
                loaded.addAll(campaigns);
            }

            @Override
            public void onUnitAdLoaded(List<CampaignUnit> units) {
            }

            @Override
            public void onAdLoadError(String message) {
            }

            @Override
            public void onAdClick(Campaign campaign) {
            }
        });
        waitFor(() -> !loaded.isEmpty());
        CampaignEx campaign = (CampaignEx) loaded.get(0);
        assertEquals("Sample ad", campaign.getAppName());
        assertEquals("Install", campaign.getAdCall());
        NativeAppInstallAdView view = new NativeAppInstallAdView(host, null);
        loader.registerView(campaign, view);
        assertSame(campaign.getNativead(), field(view, "ad"));
    }

    static VideoAdListener recorder(List<String> events) {
        return new VideoAdListener() {
            @Override
            public void onVideoAdStart() {
                events.add("start");
            }

            @Override
            public void onVideoAdComplete() {
                events.add("complete");
            }

            @Override
            public void onVideoAdClose() {
                events.add("close");
            }

            @Override
            public void onVideoAdFailed(String errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onVideoAdProgress(int currentPosition, int duration) {
            }

            @Override
            public void onVideoAdReady() {
                events.add("ready");
            }
        };
    }

    /** The web engine has drawn the page (Robolectric's WebView draws nothing itself). */
    static void loaded(WebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    }

    /** A field the SDK keeps to itself (the web view an ad is drawn in). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    static JavaScriptInterface page(WZAdWebView view) {
        return (JavaScriptInterface) shadowOf(view).getJavascriptInterface("wzad");
    }

    static long count(String report) {
        return AdRoutes.last.tracked().stream().filter(report::equals).count();
    }
}
