package com.bratetix.onetwo.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.home.HomeActivity;
import com.bratetix.onetwo.module.room.PasswordEntryActivity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.room.extra.CutoffDialog;
import com.bratetix.onetwo.module.room.extra.DeviceErrorDialog;
import com.bratetix.onetwo.module.room.extra.ForceCloseDialog;
import com.bratetix.onetwo.module.room.extra.GiftDialog;
import com.bratetix.onetwo.module.room.extra.KickOutDialog;
import com.bratetix.onetwo.module.room.extra.PayModeEndTipDialog;
import com.bratetix.onetwo.module.room.extra.PayModeInTipDialog;
import com.bratetix.onetwo.module.room.extra.RtmpErrorDialog;
import com.bratetix.onetwo.module.room.extra.SocketErrorDialog;
import com.bratetix.onetwo.module.room.guibin.KaiGuiZuActivity;
import com.bratetix.onetwo.module.room.viewer.ViewFunctionDialog;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveRoomTest extends RoomTestBase {

    private static String balanceOf(String userid) {
        return server.users().get(userid).get("balance").getAsString();
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** A room from the hot list (the live rooms, most watched first) opens, its stream plays and the viewer is in its message stream. */
    @Test
    public void roomFromTheHotListOpensAndPlays() throws Exception {
        enterApp("10001");
        Activity home = open(new Intent(App.getApp(), HomeActivity.class));
        RecyclerView list = home.findViewById(R.id.rv_livelist);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.iv_cover).performClick();
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals("20001", watch.getStringExtra("roomnumber"));

        WatchLiveActivity room = enterRoom("20001", "10001");
        TextView status = room.findViewById(R.id.tv_status);
        waitFor(() -> status.getVisibility() == View.GONE && shows(room, "欢迎 Lily 进入房间"));
        assertEquals("Mia", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(shows(room, room.getString(R.string.ROOM_tip_21)));
        // the room's advert opens its page
        View adv = ((ViewGroup) room.findViewById(R.id.floatAdvFL)).getChildAt(0);
        adv.performClick();
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("zww/help.php"));
    }

    /** Two viewers: each one's public message reaches the other; welcome, heart and bye. */
    @Test
    public void publicMessagesPassBetweenViewers() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        OtherViewer tom = new OtherViewer("20001", "10002");
        waitFor(() -> shows(room, "欢迎 Tom 进入房间"));
        TextView count = room.findViewById(R.id.tv_viewercount);
        assertEquals("2 watching", count.getText().toString());

        tom.say("Hello Lily");
        waitFor(() -> shows(room, "Tom：Hello Lily"));

        room.findViewById(R.id.tv_chat).performClick();
        room.findViewById(R.id.tv_send).performClick();
        assertEquals(room.getString(R.string.WatchLive_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) room.findViewById(R.id.et_input)).setText("Hi Tom");
        room.findViewById(R.id.tv_send).performClick();
        waitFor(() -> tom.got.stream().anyMatch(m -> m.contains("\"type\":\"PUB\"") && m.contains("Hi Tom") && m.contains("Lily")));
        waitFor(() -> shows(room, "Lily：Hi Tom"));

        room.findViewById(R.id.videoView).performClick();
        waitFor(() -> tom.got.stream().anyMatch(m -> m.contains("\"type\":\"SKK\"")));
        waitFor(() -> shows(room, "Lily" + room.getString(R.string.ROOM_tip_23)));

        tom.closeBlocking();
        waitFor(() -> "1 watching".equals(count.getText().toString()));
    }

    /**
     * The gift panel lists the gifts the main screen synced; a gift is charged to the sender, credited to the
     * anchor and shown in the room; without the balance it is refused.
     */
    @Test
    public void giftIsChargedAndShownOrRefusedWithoutBalance() throws Exception {
        enterMain("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        RecyclerView gifts = room.findViewById(R.id.rv_gifts);
        // the panel is opened again until the sync, started with the main screen, has stored the gifts
        waitFor(() -> room.findViewById(R.id.tv_gift).performClick() && gifts.getAdapter().getItemCount() == 3);
        row(gifts, 0).performClick();
        GiftDialog confirm = dialog(GiftDialog.class);
        assertEquals("10Coins", ((TextView) confirm.findViewById(R.id.tv_price)).getText().toString());
        confirm.findViewById(R.id.iv_ok).performClick();
        waitFor(() -> shows(room, "Lily送了Mia1个Rose"));
        assertEquals("490", balanceOf("10001"));
        assertEquals("10", server.users().get("20001").get("ticket").getAsString());
        waitFor(() -> "Balance 490".equals(((TextView) room.findViewById(R.id.tv_balance)).getText().toString()));

        signIn("10002");
        WatchLiveActivity tomsRoom = enterRoom("20001", "10002");
        tomsRoom.findViewById(R.id.tv_gift).performClick();
        RecyclerView tomsGifts = tomsRoom.findViewById(R.id.rv_gifts);
        waitFor(() -> tomsGifts.getAdapter().getItemCount() == 3);
        row(tomsGifts, 1).performClick();
        dialog(GiftDialog.class).findViewById(R.id.iv_ok).performClick();
        waitFor(() -> "Not enough coins, please top up".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50", balanceOf("10002"));
    }

    /** A whole-site red packet costs its amount and the fee and is announced; under 10 coins it is not sent. */
    @Test
    public void redPacketIsChargedAndAnnounced() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        room.findViewById(R.id.tv_hb).performClick();
        ((EditText) room.findViewById(R.id.et_count)).setText("5");
        ((EditText) room.findViewById(R.id.et_total)).setText("5");
        room.findViewById(R.id.tv_confirm).performClick();
        assertEquals("10", ((EditText) room.findViewById(R.id.et_total)).getText().toString());
        assertEquals(((TextView) room.findViewById(R.id.tv_mintip)).getText().toString(), ShadowToast.getTextOfLatestToast());

        ((EditText) room.findViewById(R.id.et_total)).setText("100");
        room.findViewById(R.id.serviceLL).performClick();
        room.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> shows(room, "Lily sent a red packet of 100 coins in 5 parts to the whole site"));
        assertEquals("300", balanceOf("10001"));
        assertEquals(View.GONE, room.findViewById(R.id.panelFL).getVisibility());
    }

    /** The viewer's menu turns the video, gift sound and effects off and opens the paid plays. */
    @Test
    public void viewerMenuTogglesAndOpensPaidPlays() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        room.findViewById(R.id.tv_more).performClick();
        ViewFunctionDialog menu = dialog(ViewFunctionDialog.class);
        menu.findViewById(R.id.giftmusicLL).performClick();
        assertEquals(R.drawable.function_music_off, shadowOf(((android.widget.ImageView) menu.findViewById(R.id.iv_giftmusic)).getDrawable()).getCreatedFromResId());
        menu.findViewById(R.id.videoLL).performClick();
        assertEquals(View.INVISIBLE, room.findViewById(R.id.videoView).getVisibility());
        assertFalse(menu.isShowing());
        room.findViewById(R.id.tv_more).performClick();
        dialog(ViewFunctionDialog.class).findViewById(R.id.gameLL).performClick();
        RecyclerView plays = room.findViewById(R.id.rv_list);
        waitFor(() -> plays.getAdapter().getItemCount() == 2);
    }

    /** A kicked-out viewer is told and offered nobility; he cannot come back in. */
    @Test
    public void kickedOutViewerIsToldAndKeptOut() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        assertTrue(get("w11/live/kickout/20001/10001", "20001").contains("\"api_code\":\"200\""));
        KickOutDialog kick = dialog(KickOutDialog.class);
        assertEquals(room.getString(R.string.Kick_tip_4), ((TextView) kick.findViewById(R.id.tv_confirm)).getText().toString());
        kick.findViewById(R.id.tv_confirm).performClick();
        assertEquals(KaiGuiZuActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertTrue(room.isFinishing());

        WatchLiveActivity again = open(new Intent(App.getApp(), WatchLiveActivity.class).putExtra("roomnumber", "20001"));
        waitFor(again::isFinishing);
        assertEquals("You were kicked out of this room", ShadowToast.getTextOfLatestToast());
    }

    /** The room's notices: stream cut, room closed, show ended, connection lost (and back). */
    @Test
    public void roomNoticesReachTheirDialogs() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        rooms.send("20001", null, "CUTOFF", null);
        dialog(CutoffDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(room.isFinishing());

        WatchLiveActivity second = enterRoom("20001", "10001");
        rooms.dropAll();
        SocketErrorDialog lost = dialog(SocketErrorDialog.class);
        lost.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> shows(second, second.getString(R.string.ROOM_tip_22)) && rooms.inRoom("20001").size() == 1);

        rooms.send("20001", null, "FORCECLOSE", null);
        dialog(ForceCloseDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(second.isFinishing());

        WatchLiveActivity third = enterRoom("20001", "10001");
        rooms.send("20001", null, "END", null);
        waitFor(() -> third.findViewById(R.id.tv_backhome) != null);
        assertEquals("1", ((TextView) third.findViewById(R.id.tv_count)).getText().toString());
        third.findViewById(R.id.tv_backhome).performClick();
        assertTrue(third.isFinishing());
    }

    /** An ended show opens on its finished screen. */
    @Test
    public void endedShowOpensFinished() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = open(new Intent(App.getApp(), WatchLiveActivity.class).putExtra("roomnumber", "20004"));
        waitFor(() -> room.findViewById(R.id.tv_count) != null);
        assertEquals("37", ((TextView) room.findViewById(R.id.tv_count)).getText().toString());
    }

    /** Password rooms: a wrong password keeps the viewer out; the right one lets him in (no stream yet: the stream error). */
    @Test
    public void passwordRoomNeedsItsPassword() throws Exception {
        enterApp("10001");
        Activity entry = open(new Intent(App.getApp(), PasswordEntryActivity.class));
        ((EditText) entry.findViewById(R.id.et_number)).setText("20002");
        ((EditText) entry.findViewById(R.id.et_pwd)).setText("1234");
        entry.findViewById(R.id.tv_enter).performClick();
        WatchLiveActivity wrong = open(shadowOf(entry).getNextStartedActivity());
        waitFor(wrong::isFinishing);
        assertEquals("Wrong room password", ShadowToast.getTextOfLatestToast());

        Activity entry2 = open(new Intent(App.getApp(), PasswordEntryActivity.class));
        ((EditText) entry2.findViewById(R.id.et_number)).setText("20002");
        ((EditText) entry2.findViewById(R.id.et_pwd)).setText("8888");
        entry2.findViewById(R.id.tv_enter).performClick();
        WatchLiveActivity right = open(shadowOf(entry2).getNextStartedActivity());
        RtmpErrorDialog error = dialog(RtmpErrorDialog.class);
        assertEquals("Zoe", ((TextView) right.findViewById(R.id.tv_name)).getText().toString());
        error.findViewById(R.id.tv_cancel).performClick();
        assertTrue(right.isFinishing());
    }

    /** A pay-per-time room asks first and charges its price; when the balance runs short the show stays shut. */
    @Test
    public void payModeRoomChargesUntilTheBalanceRunsOut() throws Exception {
        enterApp("10002");
        WatchLiveActivity room = open(new Intent(App.getApp(), WatchLiveActivity.class).putExtra("roomnumber", "20003"));
        PayModeInTipDialog tip = dialog(PayModeInTipDialog.class);
        assertEquals("This show costs 30 coins to watch.", ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
        tip.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> rooms.inRoom("20003").size() == 1);
        assertEquals("20", balanceOf("10002"));

        WatchLiveActivity again = open(new Intent(App.getApp(), WatchLiveActivity.class).putExtra("roomnumber", "20003"));
        dialog(PayModeInTipDialog.class).findViewById(R.id.tv_confirm).performClick();
        dialog(PayModeEndTipDialog.class).dismiss();
        waitFor(again::isFinishing);
        assertEquals("20", balanceOf("10002"));
    }

    /** A video the device cannot play is reported as a device error. */
    @Test
    public void unplayableVideoIsADeviceError() throws Exception {
        enterApp("10001");
        WatchLiveActivity video = open(new Intent(App.getApp(), WatchLiveActivity.class)
                .putExtra("mode2", 2).putExtra("videopath", "content://media/external/video/1"));
        dialog(DeviceErrorDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(video.isFinishing());
    }
}
