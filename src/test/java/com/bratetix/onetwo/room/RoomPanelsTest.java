package com.bratetix.onetwo.room;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.room.PlayLiveActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.room.extra.PkApplyDialog;
import com.bratetix.onetwo.module.room.guibin.KaiGuiZuActivity;
import com.bratetix.onetwo.module.room.privatemsg.ChatFragment;
import com.bratetix.onetwo.module.room.shouhu.kaitong.KaiShouHu2Activity;
import com.bratetix.onetwo.module.room.shouhu.kaitong.KaiShouHuActivity;
import com.bratetix.onetwo.module.room.userinfo.AddZhuBoTagActivity;
import com.bratetix.onetwo.module.room.viewer.WanApplyDialog;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomPanelsTest extends RoomTestBase {

    /** The panel open in the room. */
    private static View panel(WatchLiveActivity room) {
        Fragment f = room.getSupportFragmentManager().findFragmentById(R.id.panelFL);
        return f == null ? null : f.getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the room's message line that contains the text (its sender's card opens). */
    private static void tapLine(WatchLiveActivity room, String text) {
        RecyclerView list = (RecyclerView) ((ViewGroup) room.findViewById(R.id.roomMsgRL)).getChildAt(0);
        waitFor(() -> shows(room, text));
        int position = lines(room).indexOf(lines(room).stream().filter(l -> l.contains(text)).findFirst().get());
        row(list, position).performClick();
    }

    private static void waitForCard(WatchLiveActivity room, String nickname) {
        waitFor(() -> panel(room) != null && panel(room).findViewById(R.id.infoView) != null
                && String.valueOf(((TextView) panel(room).findViewById(R.id.tv_haoma)).getText()).length() > 0);
    }

    /** The user card shows the user; following changes the fans count; reporting is confirmed. */
    @Test
    public void userCardFollowAndReport() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        OtherViewer tom = new OtherViewer("20001", "10002");
        tapLine(room, "欢迎 Tom 进入房间");
        waitForCard(room, "Tom");
        View card = panel(room);
        assertEquals("10002", text(card, R.id.tv_haoma));
        assertEquals("0", text(card, R.id.tv_fannum));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_jubao).getVisibility());
        card.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> room.getString(R.string.UserCard_txt_1).equals(text(card, R.id.tv_follow)));
        card.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.panelFL).getVisibility());

        tapLine(room, "欢迎 Tom 进入房间");
        waitForCard(room, "Tom");
        View again = panel(room);
        waitFor(() -> "1".equals(text(again, R.id.tv_fannum)));
        again.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> room.getString(R.string.UserCard_txt_2).equals(text(again, R.id.tv_follow)));
        again.findViewById(R.id.tv_jubao).performClick();
        waitFor(() -> room.getString(R.string.UserDetail_tip_5).equals(ShadowToast.getTextOfLatestToast()));

        // @ him: the message goes to him by name
        again.findViewById(R.id.tv_atta).performClick();
        ((EditText) room.findViewById(R.id.et_input)).setText("see you");
        room.findViewById(R.id.tv_send).performClick();
        waitFor(() -> shows(room, "Lily：@Tom see you"));
        tom.close();
    }

    /** Following the anchor from her card shows in the room's top bar (Lily follows her already). */
    @Test
    public void followingTheAnchorFromHerCard() throws Exception {
        enterApp("10002");
        WatchLiveActivity room = enterRoom("20001", "10002");
        room.findViewById(R.id.avatarView).performClick();
        waitForCard(room, "Mia");
        panel(room).findViewById(R.id.tv_follow).performClick();
        waitFor(() -> room.getString(R.string.WatchLive_followed).equals(text(room.getWindow().getDecorView(), R.id.tv_follow)));
        assertTrue(get("w11/users/detail/20001", "10002").contains("\"fans_num\":\"2\""));
    }

    /** Private messages: the friends list, then a chat with one of them, and back to the room. */
    @Test
    public void privateMessageToAFriend() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        room.findViewById(R.id.tv_private).performClick();
        panel(room).findViewById(R.id.tv_friend).performClick();
        RecyclerView friends = panel(room).findViewById(R.id.rv_friend);
        waitFor(() -> friends.getAdapter().getItemCount() == 2);
        row(friends, 0).performClick();
        Fragment chat = room.getSupportFragmentManager().findFragmentById(R.id.panelFL);
        assertTrue(chat instanceof ChatFragment);
        assertEquals("10002", chat.getArguments().getString("userid"));
        assertEquals("Tom", chat.getArguments().getString("nickname"));
        // (the chat watches the keyboard on every layout pass, so it is left before any more frames)
        chat.getView().findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.panelFL).getVisibility());
    }

    /** The room's VIP guests, with their nobility; the way to become one. */
    @Test
    public void vipGuestsOfTheRoom() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        OtherViewer tom = new OtherViewer("20001", "10002");
        waitFor(() -> shows(room, "欢迎 Tom 进入房间"));
        room.findViewById(R.id.tv_guibin).performClick();
        RecyclerView guests = panel(room).findViewById(R.id.rv_list);
        waitFor(() -> guests.getAdapter().getItemCount() == 1 && guests.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, row(guests, 0).findViewById(R.id.iv_guibin).getVisibility());
        panel(room).findViewById(R.id.tv_kaitong).performClick();
        assertEquals(KaiGuiZuActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        tom.close();
    }

    /** Nobility is paid in RMB: WeChat pay through the H5 page, which leaves it unpaid. */
    @Test
    public void nobilityPaidByWeChatStaysUnpaid() throws Exception {
        enterApp("10001");
        Activity buy = open(new Intent(App.getApp(), KaiGuiZuActivity.class).putExtra("roomnumber", "20001"));
        TextView open = buy.findViewById(R.id.tv_kaitong);
        waitFor(() -> "600".equals(text(buy.getWindow().getDecorView(), R.id.tv_shouyue)));
        open.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayTypeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.wxLL).performClick();
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url").contains("w11/goto/h5pay?"));
        assertFalse(server.users().get("10001").has("guizhu"));
        assertEquals("500", server.users().get("10001").get("balance").getAsString());
    }

    /** A guard is bought by balance: the balance goes down and the guard is kept; without the balance it is refused. */
    @Test
    public void guardBoughtByBalance() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        room.findViewById(R.id.tv_guard).performClick();
        Activity guard = open(shadowOf(room).getNextStartedActivity());
        waitFor(() -> "300".equals(text(guard.getWindow().getDecorView(), R.id.tv_price)));
        guard.findViewById(R.id.tv_kaitong).performClick();
        waitFor(() -> "You now guard Mia".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("200", server.users().get("10001").get("balance").getAsString());
        assertEquals("jianxi", server.users().get("10001").get("guard_20001").getAsString());

        signIn("10002");
        Activity guard2 = open(new Intent(App.getApp(), KaiShouHu2Activity.class)
                .putExtra("roomnumber", "20001").putExtra("userid", "20001").putExtra("nickname", "Mia"));
        waitFor(() -> "300".equals(text(guard2.getWindow().getDecorView(), R.id.tv_price)));
        guard2.findViewById(R.id.tv_kaitong).performClick();
        waitFor(() -> "Not enough coins, please top up".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50", server.users().get("10002").get("balance").getAsString());
    }

    /** A guard tier tapped before the prices have come (here they never come) does nothing. */
    @Test
    public void guardTierTappedBeforeThePrices() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        server.cutOff("w11/vip/guard2");
        room.findViewById(R.id.tv_guard).performClick();
        Activity guard = open(shadowOf(room).getNextStartedActivity());
        guard.findViewById(R.id.tv_tianshi).performClick();
        guard.findViewById(R.id.tv_jianxi).performClick();
        assertEquals("", text(guard.getWindow().getDecorView(), R.id.tv_price));
    }

    /** Asking for a paid play charges it and tells the anchor. */
    @Test
    public void paidPlayIsChargedAndSentToTheAnchor() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        OtherViewer mia = new OtherViewer("20001", "20001");
        room.findViewById(R.id.tv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gameLL).performClick();
        RecyclerView plays = panel(room).findViewById(R.id.rv_list);
        waitFor(() -> plays.getAdapter().getItemCount() == 2);
        row(plays, 0).performClick();
        WanApplyDialog apply = (WanApplyDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sing a song", text(apply.getWindow().getDecorView(), R.id.tv_title_large));
        apply.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> mia.got.stream().anyMatch(m -> m.contains("WANAPPLY") && m.contains("Sing a song") && m.contains("Lily")));
        assertEquals("450", server.users().get("10001").get("balance").getAsString());
        mia.close();
    }

    /** The anchor's screen shows a viewer's paid-play request; her answer is told to the room. */
    @Test
    public void anchorAnswersAPaidPlay() throws Exception {
        goLive("20001");
        waitFor(() -> rooms.inRoom("20001").size() == 1);
        OtherViewer lily = new OtherViewer("20001", "10001");
        get("iumobile/apis/index.php?action=room_wan_apply&roomnumber=20001&wanid=1", "10001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.bratetix.onetwo.module.room.extra.WanApplyDialog);
        View request = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Lily", text(request, R.id.tv_name));
        assertEquals("Sing a song", text(request, R.id.tv_title));
        request.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> lily.got.stream().anyMatch(m -> m.contains("SYS") && m.contains("Mia accepts Lily's paid play")));
        lily.close();
    }

    /**
     * Anchor Lily invites the anchor of room 20001 by its number; Mia gets the request and accepts, and Lily's
     * screen shows the PK. Mia's own invite shows on Lily's screen, and Lily's refusal reaches Mia.
     */
    @Test
    public void pkBetweenTwoAnchors() throws Exception {
        PlayLiveActivity live = goLive("10001");
        OtherViewer mia = new OtherViewer("20001", "20001");
        waitFor(() -> server.rooms().containsKey("10001") && rooms.inRoom("10001").size() == 1 && rooms.inRoom("20001").stream().anyMatch(c -> "20001".equals(rooms.userOf(c))));

        live.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pkLL).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_number)).setText("20001");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_time)).setText("3");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> mia.got.stream().anyMatch(m -> m.contains("PKAPPLY") && m.contains("\"from\":\"10001\",\"from_nickname\":\"Lily\",\"time\":\"3\"")));
        mia.send("{\"type\":\"pkanswer\",\"to\":\"10001\",\"accept\":\"1\"}");
        waitFor(() -> "PK with Mia for 3 minutes".equals(text(live.getWindow().getDecorView(), R.id.tv_msg)));

        mia.send("{\"type\":\"pk\",\"number\":\"10001\",\"time\":\"5\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PkApplyDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        waitFor(() -> mia.got.stream().anyMatch(m -> m.contains("PKREFUSE") && m.contains("Lily refused the PK")));
        mia.close();
    }

    /** The user signs in and starts a show from the start-show screen, as an anchor does; her live screen. */
    private PlayLiveActivity goLive(String userid) throws Exception {
        enterApp(userid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity start = open(new Intent(App.getApp(), StartShowActivity.class));
        start.findViewById(R.id.tv_beginlive).performClick();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return open(shadowOf(start).getNextStartedActivity());
    }

    /** An admin's ban list: kicked users let back in (one also banned keeps her ban), a chat ban set and lifted; nobles cannot be kicked. */
    @Test
    public void adminManagesKicksAndChatBans() throws Exception {
        enterApp("10002");
        WatchLiveActivity room = enterRoom("20001", "10002");
        OtherViewer lily = new OtherViewer("20001", "10001");
        tapLine(room, "欢迎 Lily 进入房间");
        waitForCard(room, "Lily");
        View card = panel(room);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_guanli).getVisibility());
        card.findViewById(R.id.tv_guanli).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> get20001("bans").contains("10001"));
        lily.say("hello");
        waitFor(() -> lily.got.stream().anyMatch(m -> m.contains("ALERT")));

        room.findViewById(R.id.avatarView).performClick();
        waitForCard(room, "Mia");
        tapLine(room, "欢迎 Lily 进入房间");
        waitForCard(room, "Lily");
        get("w11/live/kickout/20001/10001", "20001");
        panel(room).findViewById(R.id.tv_guanli).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        RecyclerView users = panel(room).findViewById(R.id.rv_users);
        waitFor(() -> users.getAdapter().getItemCount() == 3);
        assertEquals(room.getString(R.string.GuanLi_txt_6), text(row(users, 0), R.id.tv_status));
        assertEquals(room.getString(R.string.GuanLi_txt_12), text(row(users, 2), R.id.tv_status));
        row(users, 2).findViewById(R.id.tv_status).performClick();
        waitFor(() -> !get20001("kicks").contains("10001"));
        assertTrue(get20001("bans").contains("10001"));
        waitFor(() -> users.getAdapter().getItemCount() == 2);
        assertEquals(room.getString(R.string.GuanLi_txt_12), text(row(users, 1), R.id.tv_status));
        row(users, 1).findViewById(R.id.tv_status).performClick();
        waitFor(() -> !get20001("kicks").contains("20004"));
        row(users, 0).findViewById(R.id.tv_status).performClick();
        waitFor(() -> !get20001("bans").contains("10001"));
        assertTrue(get("w11/live/kickout/20001/10002", "20001").contains("cannot be kicked"));
        lily.close();
    }

    private static String get20001(String list) {
        try {
            String answer = get("w11/live/20001/ban/kick/list", "20001");
            return answer.substring(answer.indexOf("\"" + list + "\""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Impressions of the anchor: at most three kept (a fourth pick drops the first), saved and shown on her card. */
    @Test
    public void anchorImpressionsUpToThree() throws Exception {
        enterApp("10001");
        WatchLiveActivity room = enterRoom("20001", "10001");
        room.findViewById(R.id.avatarView).performClick();
        waitForCard(room, "Mia");
        panel(room).findViewById(R.id.iv_addtag).performClick();
        Intent add = shadowOf(room).getNextStartedActivity();
        assertEquals(AddZhuBoTagActivity.class.getName(), add.getComponent().getClassName());
        Activity tags = open(add);
        ViewGroup list = tags.findViewById(R.id.tagsLL);
        waitFor(() -> list.getChildCount() > 0);
        for (String name : new String[]{"Sweet voice", "Funny", "Warm", "Good dancer"}) {
            tapText(list, name);
        }
        tags.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "Impressions saved".equals(ShadowToast.getTextOfLatestToast()));
        String mine = get("w11/zhuboyingxiang?roomnumber=20001", "10001");
        assertTrue(mine.contains("\"name\":\"Sweet voice\",\"ischoose\":\"0\""));
        assertTrue(mine.contains("\"name\":\"Good dancer\",\"ischoose\":\"1\""));
        assertTrue(get("w11/users/detail/20001?roomnumber=20001", "10002").contains("\"name\":\"Warm\""));
        assertTrue(get("w11/zhuboyingxiang_set?roomnumber=20001&yinxiang=1,2,3,4", "10001").contains("at most three"));
    }

    private static void tapText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            } else if (v instanceof ViewGroup) {
                tapText((ViewGroup) v, text);
            }
        }
    }
}
