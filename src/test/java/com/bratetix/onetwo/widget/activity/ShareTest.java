package com.bratetix.onetwo.widget.activity;

import android.app.Activity;
import android.content.Intent;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.WBShareActivity;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.AccountScreens;
import com.bratetix.onetwo.module.room.extra.WaWaRoomShare;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AccountScreens {
    private final List<Object> roomShares = new ArrayList<>();

    @Subscribe
    public void onRoomShare(WaWaRoomShare event) {
        roomShares.add(event);
    }

    private static int shares() {
        return server.users().get("10001").has("share_count") ? server.users().get("10001").get("share_count").getAsInt() : 0;
    }

    private static boolean shareResult(Activity share) {
        return shadowOf(share).getResultIntent().getBooleanExtra("shareresult", false);
    }

    /** From a web page (mode 1): the banner page's share icon opens the sheet; WeChat shares and the server counts it. */
    @Test
    public void shareWebPage() throws Exception {
        WebActivity web = open("10001", WebActivity.class, new Intent().putExtra("url", "http://127.0.0.1:18080/files/share.png")
                .putExtra("title", "Banner").putExtra("sharepic", "http://127.0.0.1:18080/files/share.png")
                .putExtra("shareurl", "http://127.0.0.1:18080/"));
        ShareActivity share = tapTo(web.findViewById(R.id.iv_share), ShareActivity.class);
        share.findViewById(R.id.wxLL).performClick();
        waitFor(share::isFinishing);
        assertTrue(shareResult(share));
        waitFor(() -> shares() == 1);
    }

    /** For the anchor's start (mode 0): shares at once on the chosen platform and reports success to the caller. */
    @Test
    public void shareStartShow() throws Exception {
        ShareActivity share = open("10001", ShareActivity.class, new Intent().putExtra("mode", 0)
                .putExtra("platform", ShareActivity.WX).putExtra("showtitle", "Evening show"));
        waitFor(share::isFinishing);
        assertTrue(shareResult(share));
        waitFor(() -> shares() == 1);
    }

    /** For the claw-machine room (mode 6) and the invite page (mode 4): the room hears of the share. */
    @Test
    public void shareRoomAndInvite() throws Exception {
        ShareActivity room = open("10001", ShareActivity.class, new Intent().putExtra("mode", 6)
                .putExtra("nickname", "Lily").putExtra("sharepic", ""));
        EventBus.getDefault().register(this);
        room.findViewById(R.id.qqLL).performClick();
        waitFor(room::isFinishing);
        assertEquals(1, roomShares.size());

        ShareActivity invite = (ShareActivity) start(new Intent(App.getApp(), ShareActivity.class).putExtra("mode", 4)
                .putExtra("nickname", "Lily").putExtra("sharepic", ""));
        invite.findViewById(R.id.sinaLL).performClick();
        waitFor(invite::isFinishing);
        assertTrue(shareResult(invite));
        assertEquals(1, roomShares.size());
        waitFor(() -> shares() == 2);
    }

    /** Closing the sheet without sharing tells the caller nothing was shared. */
    @Test
    public void cancelShare() throws Exception {
        ShareActivity share = open("10001", ShareActivity.class, new Intent().putExtra("mode", 1));
        share.findViewById(R.id.tv_cancel).performClick();
        assertTrue(share.isFinishing());
        assertFalse(shareResult(share));
        assertEquals(0, shares());
    }

    /** Weibo's share callback screen has no answer to pass on without the Weibo app, and closes. */
    @Test
    public void weiboCallback() throws Exception {
        assertTrue(start(new Intent(App.getApp(), WBShareActivity.class)).isFinishing());
    }
}
