package com.bratetix.onetwo.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;

import com.altavel.adsdk.AdView;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdActivity;
import com.altavel.adsdk.utils.MD5;
import com.drateno.advert.adapter.AltavelInterstitialAdvert;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.helper.AdvertHelper;
import com.drateno.advert.manager.AdvertManager;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.analytics.facade.AnalyticsFacade;
import com.drateno.analytics.session.EventSender;
import com.drateno.analytics.session.SessionManager;
import com.drateno.common.util.CacheStore;
import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.utils.common.LocalStorage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import api.AdRoutes;
import api.DratenoRoutes;

import static com.bratetix.onetwo.ads.AltavelAdTest.field;
import static com.bratetix.onetwo.ads.AltavelAdTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drateno services as an app calls them: online config, analytics, ad mediation. */
public class DratenoTest extends AdsTest {
    static final String KEY = "YOUR_DRATENO_APP_KEY";

    /** The SDK's singletons fresh for each test, and for the tests of other classes after these. */
    @Before
    @After
    public void freshDrateno() throws Exception {
        reset(new Object[][]{{AdvertHelper.class, "instance", null}, {AdvertManager.class, "instance", null},
                {OnlineConfigManager.class, "instance", null}, {OnlineConfigManager.class, "storage", null},
                {OnlineConfigManager.class, "lastFetchTime", 0L}, {LocalStorage.class, "instance", null},
                {CacheStore.class, "instance", null}, {SessionManager.class, "store", null}});
        Field pending = EventSender.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((List<?>) pending.get(EventSender.getInstance())).clear();
        Field sending = EventSender.class.getDeclaredField("sending");
        sending.setAccessible(true);
        sending.set(EventSender.getInstance(), false);
    }

    @After
    public void stopTimers() {
        SessionManager.getInstance().stopTimers();
    }

    /** The signed request (with the last known place) gets the stored parameters; their arrival sets the mediation up; a missing one gives the default. */
    @Test
    public void onlineConfigReachesTheAdMediation() {
        DratenoRoutes.last.setParam(KEY, "BannerSwitchTime", "45");
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLongitude(116.4);
        gps.setLatitude(39.9);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Yodo1Advert.initSDK(host(), KEY);
        assertEquals("116.4", field(OnlineConfigManager.getInstance(), "locationLng"));
        waitFor(() -> AdvertManager.getInstance().getAdverts(AdvertManager.AdvertType.Video).containsKey("altavel"));
        assertEquals("45", OnlineConfigManager.getInstance().getConfigParam("BannerSwitchTime", "30"));
        assertEquals("altavel-demo", OnlineConfigManager.getInstance().getConfigParam("Altavel_AppId", ""));
        assertEquals("none", OnlineConfigManager.getInstance().getConfigParam("NoSuchParam", "none"));
    }

    /** A parameter changed on the server is read in the same run once the app fetches again (on a resume 20 minutes on). */
    @Test
    public void changedOnlineConfigIsReadInTheSameRun() throws Exception {
        Activity host = host();
        Yodo1Advert.initSDK(host, KEY);
        waitFor(() -> "altavel-demo".equals(OnlineConfigManager.getInstance().getConfigParam("Altavel_AppId", "")));
        DratenoRoutes.last.setParam(KEY, "Altavel_AppId", "altavel-new");
        reset(new Object[][]{{OnlineConfigManager.class, "lastFetchTime", 0L}});
        Yodo1Advert.onResume(host);
        waitFor(() -> "altavel-new".equals(OnlineConfigManager.getInstance().getConfigParam("Altavel_AppId", "")));
    }

    /** An app key the server does not know, nor its CDN (HTTP 404), leaves the defaults in place without a crash. */
    @Test
    public void unknownAppKeyKeepsTheDefaults() {
        Yodo1Advert.initSDK(host(), "NO_SUCH_APP_KEY");
        waitFor(() -> 0L == (Long) field(OnlineConfigManager.getInstance(), "lastFetchTime"));
        assertEquals("30", OnlineConfigManager.getInstance().getConfigParam("BannerSwitchTime", "30"));
    }

    /**
     * A rewarded video through the mediation plays the network the config's play list names,
     * to the end, and the caller is told it was finished; with its play cap reached the list is empty.
     */
    @Test
    public void rewardedVideoUntilThePlayCap() {
        DratenoRoutes.last.setParam(KEY, "Platform_VideoAd", "[{\"code\":\"altavel\",\"percentage\":\"100\",\"maxPlayCount\":\"1\"}]");
        Activity host = host();
        Yodo1Advert.initSDK(host, KEY);
        Yodo1Advert.onResume(host);
        String video = DownloadService.DL_PATH + MD5.getMD5(BASE + "files/altavel_video.mp4");
        // the player takes the downloaded file when it is there, else the address (which has no media here)
        waitFor(() -> Yodo1Advert.videoIsReady(host) && new java.io.File(video).exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<String> events = new ArrayList<String>();
        VideoCallback callback = new VideoCallback() {
            @Override
            public void onVideoClosed(boolean finished) {
                events.add("closed " + finished);
            }

            @Override
            public void onVideoClicked() {
                events.add("clicked");
            }

            @Override
            public void onVideoShow() {
                events.add("show");
            }

            @Override
            public void onVideoShowFailed(AdErrorCode errorCode) {
                events.add("failed " + errorCode);
            }
        };
        Yodo1Advert.showVideo(host, callback);
        ActivityController<InterstitialAdActivity> player = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        View screen = player.get().getWindow().getDecorView();
        waitFor(() -> !find(screen, ImageButton.class).isEmpty());
        find(screen, ImageButton.class).get(0).performClick();
        player.pause().stop().destroy();
        waitFor(() -> events.contains("closed true"));
        assertEquals(Arrays.asList("show", "closed true"), events);

        Yodo1Advert.showVideo(host, callback);
        assertEquals("failed " + AdErrorCode.ADVERT_ERROR_NO_ADLIST, events.get(2));
    }

    /** An interstitial through the mediation shows and closes, and the next waits for the config's interval; a banner shows and hides. */
    @Test
    public void interstitialWithItsIntervalAndBanner() {
        Activity host = host();
        AdvertHelper helper = AdvertHelper.getInstance();
        helper.init(host, KEY);
        waitFor(() -> !AdvertManager.getInstance().getAdverts(AdvertManager.AdvertType.Interstitial).isEmpty());
        AltavelInterstitialAdvert network = (AltavelInterstitialAdvert) AdvertManager.getInstance()
                .getAdverts(AdvertManager.AdvertType.Interstitial).get("altavel");
        InterstitialAd ad = field(network, "ad");
        assertEquals("altavel-demo", field(ad, "altavelAppid"));
        waitFor(() -> field(ad, "frontWebView") != null);
        loaded(field(ad, "frontWebView"));
        assertTrue(helper.preloadInterstitial(host));

        List<String> events = new ArrayList<String>();
        InterstitialCallback callback = new InterstitialCallback() {
            @Override
            public void onInterstitialClosed() {
                events.add("closed");
            }

            @Override
            public void onInterstitialClicked() {
                events.add("clicked");
            }

            @Override
            public void onInterstitialShowSucceeded() {
                events.add("shown");
            }

            @Override
            public void onInterstitialShowFailed(AdErrorCode errorCode) {
                events.add("failed " + errorCode);
            }
        };
        helper.showInterstitialAd(host, callback);
        waitFor(() -> events.contains("shown"));
        ActivityController<InterstitialAdActivity> shown = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        find(shown.get().getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        shown.pause().stop().destroy();
        helper.showInterstitialAd(host, callback);
        assertEquals(Arrays.asList("shown", "closed", "failed " + AdErrorCode.ADVERT_ERROR_MISS_INTERVAL), events);

        helper.showBannerAd(host, new BannerCallback() {
            @Override
            public void onBannerClosed() {
                events.add("banner closed");
            }

            @Override
            public void onBannerClicked() {
                events.add("banner clicked");
            }

            @Override
            public void onBannerShow() {
                events.add("banner shown");
            }

            @Override
            public void onBannerShowFailed(AdErrorCode errorCode) {
                events.add("banner failed " + errorCode);
            }
        });
        waitFor(() -> events.contains("banner shown"));
        AdView banner = find(host.getWindow().getDecorView(), AdView.class).get(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        helper.hideBannerByUser(host);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** A session sends its start, events, heartbeat and, on the next start, its duration; gzipped and signed. */
    @Test
    public void sessionRecordsReachTheCollector() {
        Activity host = host();
        AnalyticsFacade.init(host, KEY);
        AnalyticsFacade.onResume(host);
        waitFor(() -> types().contains("launch"));
        AnalyticsFacade.trackEvent("VideoAdShow", "altavel", "success");
        waitFor(() -> types().containsAll(Arrays.asList("event", "heartbeat")));
        JsonObject launch = record("launch"), event = record("event"), heartbeat = record("heartbeat");
        assertEquals("VideoAdShow", event.get("name").getAsString());
        assertEquals("altavel", event.getAsJsonObject("properties").get("AdvertCode").getAsString());
        assertEquals(1, heartbeat.get("events").getAsInt());
        assertEquals(launch.get("session"), heartbeat.get("session"));

        AnalyticsFacade.onPause(host);
        AnalyticsFacade.init(host, KEY);
        AnalyticsFacade.onResume(host);
        waitFor(() -> types().lastIndexOf("launch") > types().indexOf("launch"));
        JsonObject next = DratenoRoutes.last.records().get(types().lastIndexOf("launch"));
        assertEquals(launch.get("session"), next.get("previous_session"));
        assertTrue(Long.parseLong(next.get("previous_duration").getAsString()) >= 5000);
    }

    /** Records the collector refuses (a signature it does not accept) stay with the app and go with a later send. */
    @Test
    public void refusedRecordsAreSentLater() {
        DratenoRoutes.last.setSigningKey(KEY, "a rotated key");
        AnalyticsFacade.init(host(), KEY);
        AnalyticsFacade.trackEvent("First", "", "");
        waitFor(() -> DratenoRoutes.last.refused() > 0);
        DratenoRoutes.last.setSigningKey(KEY, KEY);
        AnalyticsFacade.trackEvent("Second", "", "");
        waitFor(() -> {
            EventSender.getInstance().onHeartbeat(EventSender.getInstance());
            return DratenoRoutes.last.records().size() == 2;
        });
        assertEquals(Arrays.asList("First", "Second"), DratenoRoutes.last.records().stream()
                .map(r -> r.get("name").getAsString()).collect(Collectors.toList()));
    }

    static List<String> types() {
        return DratenoRoutes.last.records().stream().map(r -> r.get("type").getAsString()).collect(Collectors.toList());
    }

    static JsonObject record(String type) {
        return DratenoRoutes.last.records().get(types().indexOf(type));
    }
}
