package com.bratetix.onetwo.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.AccountScreens;
import com.bratetix.onetwo.module.setting.blacklist.BlackLiskActivity;
import com.bratetix.onetwo.module.user.friend.FriendListActivity;
import com.bratetix.onetwo.module.user.search.SearchResultActivity;
import com.bratetix.onetwo.module.user.search.SearchToVipEvent;
import com.bratetix.onetwo.module.user.search.SearchUserActivity;
import com.bratetix.onetwo.module.user.search.VipNeedDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends AccountScreens {
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(SearchToVipEvent event) {
        events.add(event);
    }

    /** A profile shows the user; following and unfollowing change the fan count, here and on the server. */
    @Test
    public void profileFollow() throws Exception {
        UserInfoActivity profile = open("10002", UserInfoActivity.class, new Intent().putExtra("userid", "10003"));
        waitFor(() -> shows(profile, "Anna") && text(profile, R.id.tv_fannum).equals("1"));
        assertEquals(profile.getString(R.string.UserDetail_txt_1), text(profile, R.id.tv_follow));
        profile.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> text(profile, R.id.tv_follow).equals(profile.getString(R.string.UserDetail_txt_4)));
        assertEquals("2", text(profile, R.id.tv_fannum));
        assertEquals("2", App.getApp().getUserInfo().follow_num);
        assertTrue(follows("10002").contains(new JsonPrimitive("10003")));
        profile.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> text(profile, R.id.tv_fannum).equals("1"));
        assertEquals(profile.getString(R.string.UserDetail_txt_1), text(profile, R.id.tv_follow));
        assertFalse(follows("10002").contains(new JsonPrimitive("10003")));
    }

    private static JsonArray follows(String userid) {
        return server.users().get(userid).getAsJsonArray("follows");
    }

    /** Reporting and blocking from the profile's menu; the blocked user then stands in the blacklist. */
    @Test
    public void profileReportAndBlock() throws Exception {
        UserInfoActivity profile = open("10002", UserInfoActivity.class, new Intent().putExtra("userid", "10001"));
        waitFor(() -> shows(profile, "Lily"));
        profile.findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tv_jubao).performClick();
        waitToast("Thank you, the report has been received");
        profile.findViewById(R.id.iv_more).performClick();
        menu.findViewById(R.id.tv_lahei).performClick();
        waitToast("Added to your blacklist");
        BlackLiskActivity black = (BlackLiskActivity) start(new Intent(profile, BlackLiskActivity.class));
        waitFor(() -> row(black.getWindow().getDecorView(), "Lily") != null);
    }

    /** A profile with no posts, its Chat, and the chat's profile icon: both profiles list no post. */
    @Test
    public void profileChatProfile() throws Exception {
        UserInfoActivity first = open("10002", UserInfoActivity.class, new Intent().putExtra("userid", "10004"));
        RecyclerView posts = first.findViewById(R.id.rv_dynamic);
        waitFor(() -> shows(first, "Max") && posts.getAdapter().getItemCount() == 1);
        first.findViewById(R.id.tv_chat).performClick();
        Activity chat = start(shadowOf(first).getNextStartedActivity());
        chat.findViewById(R.id.iv_detail).performClick();
        Activity second = start(shadowOf(chat).getNextStartedActivity());
        waitFor(() -> shows(second, "Max") && ((RecyclerView) second.findViewById(R.id.rv_dynamic)).getAdapter().getItemCount() == 1);
        assertEquals(1, posts.getAdapter().getItemCount());
    }

    /** One's own profile refuses following, reporting and blocking oneself. */
    @Test
    public void ownProfile() throws Exception {
        UserInfoActivity profile = open("10002", UserInfoActivity.class, new Intent().putExtra("userid", "10002"));
        waitFor(() -> shows(profile, "Tom"));
        // a tap before the profile's detail is in does nothing
        waitFor(() -> profile.findViewById(R.id.tv_follow).performClick()
                && profile.getString(R.string.User_txt_1).equals(ShadowToast.getTextOfLatestToast()));
        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lahei).performClick();
        waitToast(profile.getString(R.string.UserDetail_tip_3));
    }

    /** Searching by nickname lists the users found; an empty key is refused on the screen. */
    @Test
    public void searchUsers() throws Exception {
        SearchUserActivity search = open("10002", SearchUserActivity.class, new Intent());
        tapToast(search, R.id.tv_search, search.getString(R.string.Wacct_search_hint));
        type(search, R.id.et_search, "an");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> row(search.getWindow().getDecorView(), "Anna") != null);
        assertNull(row(search.getWindow().getDecorView(), "Lily"));
        UserInfoActivity profile = tapTo(row(search.getWindow().getDecorView(), "Anna"), UserInfoActivity.class);
        waitFor(() -> shows(profile, "10003"));
    }

    /** The filter search is for VIP members: others are offered the VIP shop. */
    @Test
    public void filterNeedsVip() throws Exception {
        SearchUserActivity search = open("10002", SearchUserActivity.class, new Intent());
        EventBus.getDefault().register(this);
        search.findViewById(R.id.tv_submit).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof VipNeedDialog && vip.isShowing());
        vip.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, events.size());
        assertTrue(search.isFinishing());
    }

    /** A VIP member's filter (girls aged 24-28) lists the users who fit, himself left out. */
    @Test
    public void filterSearch() throws Exception {
        SearchUserActivity search = open("10001", SearchUserActivity.class, new Intent());
        search.findViewById(R.id.tv_girl).performClick();
        search.findViewById(R.id.tv_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_24_28).performClick();
        assertEquals("24-28", text(search, R.id.tv_age));
        SearchResultActivity result = tapTo(search.findViewById(R.id.tv_submit), SearchResultActivity.class);
        waitFor(() -> row(result.getWindow().getDecorView(), "Anna") != null);
        assertNull(row(result.getWindow().getDecorView(), "Lily"));
        assertNull(row(result.getWindow().getDecorView(), "Tom"));
    }

    /** Fans and follows pages list the right users; following a fan back is remembered; friend search finds a fan. */
    @Test
    public void fansAndFollows() throws Exception {
        FriendListActivity friends = open("10001", FriendListActivity.class, new Intent().putExtra("position", 0));
        View root = friends.getWindow().getDecorView();
        waitFor(() -> row(root, "Tom") != null && row(root, "Anna") != null);
        row(root, "Tom").findViewById(R.id.iv_status).performClick();
        waitFor(() -> follows("10001").contains(new JsonPrimitive("10002")));
        FriendListActivity follows = (FriendListActivity) start(new Intent(friends, FriendListActivity.class).putExtra("position", 1));
        waitFor(() -> row(follows.getWindow().getDecorView(), "Tom") != null);

        type(follows, R.id.et_search, "to");
        waitFor(() -> follows.findViewById(R.id.framelayout) != null
                && row(follows.findViewById(R.id.framelayout), "Tom") != null);
        assertNull(row(follows.findViewById(R.id.framelayout), "Anna"));
        assertFalse(follows.isFinishing());
    }
}
