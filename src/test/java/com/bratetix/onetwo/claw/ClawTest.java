package com.bratetix.onetwo.claw;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.module.h5.DaiLiH5Activity;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.bratetix.onetwo.module.personal.wawa.MyWaWaActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;
import com.bratetix.onetwo.module.room.viewer.ZhuaWaWaNativeActivity;
import com.bratetix.onetwo.module.room.viewer.ZhuaWaWaWebActivity;
import com.bratetix.onetwo.module.room.viewer.jsbridge.JsBridge;
import com.bratetix.onetwo.widget.activity.ShareActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ClawVideoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClawTest extends AppTest {
    private UserInfo user;

    @Before
    public void openTheApp() throws Exception {
        Activity launcher = launch();
        waitFor(() -> true);
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // the launcher's own requests are not this test's
        }
        Field ready = UnityAds.class.getDeclaredField("listener");
        ready.setAccessible(true);
        ready.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        App.mLastUnityAdvTime = 0;
    }

    /** The machine URL as the claw home builds it for a machine (item.url + from/testwx/token). */
    private String machineUrl(String id) {
        return ApiUrls.mainHostResolved + "zww/room.php?id=" + id + "&from=android&testwx=1&token=" + (user == null ? "" : user.token);
    }

    private static Intent withUrl(String url) {
        return new Intent().putExtra("url", url);
    }

    private static WebView web(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.webview)).getChildAt(0);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page the web view shows (its last address other than a script call). */
    private String shown;

    private String page(Activity a) throws Exception {
        String last = shadowOf(web(a)).getLastLoadedUrl();
        if (!last.startsWith("javascript:")) {
            shown = last;
        }
        return get(shown);
    }

    /** Taps the page's (shortest) link whose address contains the text; returns whether the app took it. */
    private boolean tap(Activity a, String link) throws Exception {
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(link) + "[^\"]*)\"").matcher(page(a));
        String href = null;
        while (m.find()) {
            href = href == null || m.group(1).length() < href.length() ? m.group(1) : href;
        }
        assertNotNull("page has a link " + link, href);
        WebView web = web(a);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(shown), href).toString());
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The machine page opens with the user's token; its links reach their screens. */
    @Test
    public void machinePageOpensWithTokenAndItsLinksReachTheirScreens() throws Exception {
        user = signIn("10001");
        Activity room = start(withUrl(machineUrl("101")).setClass(App.getApp(), ZhuaWaWaWebActivity.class));
        assertEquals(machineUrl("101"), shadowOf(web(room)).getLastLoadedUrl());
        assertTrue(page(room).contains("Lily: 500 coins"));
        assertTrue(shadowOf(web(room)).getJavascriptInterface("zwwapp") instanceof JsBridge);

        assertTrue(tap(room, "jscallnative_pay"));
        assertEquals(MyBalance2Activity.class.getName(), next(room).getComponent().getClassName());
        assertTrue(tap(room, "jscallnative_type_2"));
        assertEquals(StartShowActivity.class.getName(), next(room).getComponent().getClassName());
        assertTrue(tap(room, "jscallnative_type_3_"));
        Intent post = next(room);
        assertEquals(DynamicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("dynamicid"));
        assertTrue(tap(room, "jscallnative_openurl_"));
        Intent other = next(room);
        assertEquals(ZhuaWaWaWebActivity.class.getName(), other.getComponent().getClassName());
        assertTrue(get(other.getStringExtra("url")).contains("<title>Panda machine</title>"));
        assertTrue(tap(room, "help.php"));
        Intent help = next(room);
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").endsWith("zww/help.php?testwx=1&from=android"));
        assertTrue(tap(room, "jscallnative_music_on"));
        assertTrue(tap(room, "jscallnative_music_off"));
        assertTrue(tap(room, "jscallnative_btn_play"));
        assertNull(next(room));

        // sharing the room from the page: the share sheet, and the page hears of the success
        assertTrue(tap(room, "jscallnative_roomshare"));
        Intent share = next(room);
        assertEquals(6, share.getIntExtra("mode", 0));
        Activity sheet = start(share);
        sheet.findViewById(R.id.wxLL).performClick();
        waitFor(() -> "javascript:share_success_callback()".equals(shadowOf(web(room)).getLastLoadedUrl()));

        assertTrue(tap(room, "mydolls.php"));
        assertEquals(MyWaWaActivity.class.getName(), next(room).getComponent().getClassName());
        assertTrue(room.isFinishing());

        // a page elsewhere (a pay provider's) is told only the origin, not the address with the token
        WebView web = web(room);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/h5"));
        assertEquals(new URL(new URL(machineUrl("101")), "/").toString(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    /** A guest gets the page without a game; sharing the room needs a user and is left undone. */
    @Test
    public void guestIsAskedToLogInAndCannotShareTheRoom() throws Exception {
        Activity room = start(withUrl(machineUrl("101")).setClass(App.getApp(), ZhuaWaWaWebActivity.class));
        String html = page(room);
        assertTrue(html.contains("Please log in to play."));
        assertFalse(html.contains("jsCallNativePlayVideoAdv"));
        assertTrue(tap(room, "jscallnative_roomshare"));
        assertNull(next(room));
        assertTrue(tap(room, "/zww/"));
        assertTrue(room.isFinishing());
    }

    /** Share mode 7: the page's PK share opens the share sheet with the page's link, and sharing completes. */
    @Test
    public void pkShareOpensTheSheetWithThePageLink() throws Exception {
        user = signIn("10001");
        Activity room = start(withUrl(machineUrl("101")).setClass(App.getApp(), ZhuaWaWaWebActivity.class));
        Matcher link = Pattern.compile("jsCallNativePkShare\\('([^']+)'\\)").matcher(page(room));
        assertTrue(link.find());
        ((JsBridge) shadowOf(web(room)).getJavascriptInterface("zwwapp")).jsCallNativePkShare(link.group(1));
        Intent share = next(room);
        assertEquals(ShareActivity.MODE_HQPK_SHARE, share.getIntExtra("mode", 0));
        assertEquals(ApiUrls.mainHostResolved + "zww/room.php?id=101", share.getStringExtra("shareurl"));
        Activity sheet = start(share);
        sheet.findViewById(R.id.qqLL).performClick();
        waitFor(sheet::isFinishing);
        assertTrue(shadowOf(sheet).getResultIntent().getBooleanExtra("shareresult", false));
        waitFor(() -> server.users().get("10001").has("share_count"));
    }

    /** Starts the machine page as the app installed under its real package name (the ads' gate). */
    private Activity startAsRealApp(Intent intent) throws Exception {
        ActivityController<ZhuaWaWaWebActivity> c = Robolectric.buildActivity(ZhuaWaWaWebActivity.class, intent);
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(c.get(), new ContextWrapper((Context) base.get(c.get())) {
            @Override
            public String getPackageName() {
                return "com.bratetix.realonetwo";
            }
        });
        return c.setup().get();
    }

    private static String secretOf(String html) {
        Matcher m = Pattern.compile("jsCallNativePlayVideoAdv\\('([^']+)'\\)").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    /** A rewarded video watched to the end comes back to the page; a second within two minutes is refused. */
    @Test
    public void rewardedVideoCreditsThePageOncePerTwoMinutes() throws Exception {
        user = signIn("10001");
        Activity room = startAsRealApp(withUrl(machineUrl("101")));
        assertEquals(machineUrl("101") + "&version=1", shadowOf(web(room)).getLastLoadedUrl());
        waitFor(() -> true);
        String secret = secretOf(page(room));
        JsBridge bridge = (JsBridge) shadowOf(web(room)).getJavascriptInterface("zwwapp");
        bridge.jsCallNativePlayVideoAdv(secret);
        waitFor(() -> ("javascript:videoadv_success_callback(\"" + secret + "\")").equals(shadowOf(web(room)).getLastLoadedUrl()));
        assertTrue(App.mLastUnityAdvTime > 0);

        bridge.jsCallNativePlayVideoAdv(secretOf(page(room)));
        waitFor(() -> "您刚看过视频，还是再等2分钟吧".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rewarded video's gate: under any other package name no ad network is started, so no video is offered. */
    @Test
    public void noVideoOutsideTheRealPackage() throws Exception {
        user = signIn("10001");
        Activity room = start(withUrl(machineUrl("101")).setClass(App.getApp(), ZhuaWaWaWebActivity.class));
        ((JsBridge) shadowOf(web(room)).getJavascriptInterface("zwwapp")).jsCallNativePlayVideoAdv(secretOf(page(room)));
        assertEquals("视频还在路上，您再等一会儿吧", ShadowToast.getTextOfLatestToast());
    }

    /** A page opened with a share picture and link shares it through the share sheet (mode 1). */
    @Test
    public void sharingAWebPage() throws Exception {
        user = signIn("10001");
        Intent intent = withUrl(ApiUrls.mainHostResolved + "zww/agent.php?testwx=1&from=android&token=" + user.token)
                .putExtra("title", "Agent").putExtra("sharepic", ApiUrls.mainHostResolved + "files/share.png")
                .putExtra("shareurl", ApiUrls.mainHostResolved + "zww/agent.php").setClass(App.getApp(), DaiLiH5Activity.class);
        Activity page = start(intent);
        View icon = page.findViewById(R.id.iv_share);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent share = next(page);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("mode", 0));
        assertEquals(ApiUrls.mainHostResolved + "zww/agent.php", share.getStringExtra("shareurl"));
    }

    /** The native machine view asks the video server to play and shows its frames. */
    @Test
    public void nativeMachineViewShowsTheVideoFrames() throws Exception {
        ClawVideoServer video = ClawVideoServer.begin(18082);
        System.setProperty("zww.video_ws", "ws://127.0.0.1:18082/");
        try {
            Activity machine = start(new Intent(App.getApp(), ZhuaWaWaNativeActivity.class));
            ImageView frame = machine.findViewById(R.id.iv_video);
            waitFor(() -> frame.getDrawable() != null);
            machine.finish();
        } finally {
            System.clearProperty("zww.video_ws");
            video.stop();
        }
    }

    /** The agent page shows the user's invite code; becoming an agent asks how to pay. */
    @Test
    public void agentPageShowsInviteCodeAndAsksHowToPay() throws Exception {
        user = signIn("10002");
        // as the personal screen's agent row opens it
        String url = ApiUrls.mainHostResolved + "zww/agent.php?testwx=1&from=android&token=" + user.token;
        Activity page = start(withUrl(url).putExtra("title", "Agent").setClass(App.getApp(), DaiLiH5Activity.class));
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
        String html = page(page);
        assertTrue(html.contains("Invite code: 10002"));
        assertTrue(html.contains("Become an agent for 980 RMB."));
        assertTrue(tap(page, "jscallnative_pay"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayTypeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tap(page, "jscallnative_openurl_"));
        Intent help = next(page);
        assertEquals(DaiLiH5Activity.class.getName(), help.getComponent().getClassName());
        assertNotNull(get(help.getStringExtra("url")));
    }
}
