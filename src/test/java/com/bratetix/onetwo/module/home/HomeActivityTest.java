package com.bratetix.onetwo.module.home;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.home.city.CityLiveActivity;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.main.MainActivity;
import com.bratetix.onetwo.module.main.MainScreens;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.module.user.search.SearchUserActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lib.viewpager.banner.ConvenientBanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the lists of full-width covers show all their rooms. */
@Config(qualifiers = "h2000dp")
public class HomeActivityTest extends MainScreens {

    private static HomeActivity home(String userid) throws Exception {
        signIn(userid);
        return follow(startScreen(MainActivity.class), HomeActivity.class);
    }

    private static void tapCover(HomeActivity home, String nick) {
        item(text(home.getWindow().getDecorView(), nick)).findViewById(R.id.iv_cover).performClick();
    }

    /** The hot list shows the live rooms, most watched first; a cover opens the room; search opens user search. */
    @Test
    public void hotListOpensALiveRoom() throws Exception {
        HomeActivity home = home("10001");
        waitForList(home, "Mia");
        assertTrue(shows(home, "320") && shows(home, "Zoe") && shows(home, "Kai"));
        assertFalse(shows(home, "Ben"));
        tapCover(home, "Mia");
        Intent room = opened();
        assertEquals(WatchLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("20001", room.getStringExtra("roomnumber"));
        home.findViewById(R.id.searchLL).performClick();
        assertEquals(SearchUserActivity.class.getName(), opened().getComponent().getClassName());
    }

    /** The hot banners: one opens its page with the user's token; the rank-9 one leads an unverified user to verification. */
    @Test
    public void hotBannersOpenTheirPages() throws Exception {
        String token = signIn("10001").token;
        HomeActivity home = follow(startScreen(MainActivity.class), HomeActivity.class);
        waitFor(() -> home.findViewById(R.id.iv_adv) != null);
        ViewPager pages = ((ConvenientBanner) home.findViewById(R.id.cb_adv)).getViewPager();
        currentPage(pages).performClick();
        Intent web = opened();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("h5/event.html?id=4&token=" + token));
        pages.setCurrentItem(1, false);
        waitFor(() -> currentPage(pages) != null);
        currentPage(pages).performClick();
        assertEquals(IdentityActivity.class.getName(), opened().getComponent().getClassName());
    }

    private static View currentPage(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    /** The followed tab shows followed anchors, live or not; an ended room opens the anchor's profile. */
    @Test
    public void followedListShowsFollowedAnchors() throws Exception {
        JsonArray follows = new JsonArray();
        follows.add("20001");
        follows.add("20004");
        server.users().get("10001").add("follows", follows);
        HomeActivity home = home("10001");
        home.findViewById(R.id.tv_focus).performClick();
        waitForList(home, "Ben");
        assertTrue(shows(home, "Mia"));
        assertFalse(shows(home, "Zoe"));
        tapCover(home, "Ben");
        Intent profile = opened();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20004", profile.getStringExtra("userid"));
    }

    /** Following no anchor shows the empty view; tapping it goes to the hot tab. */
    @Test
    public void emptyFollowedListLeadsToHot() throws Exception {
        HomeActivity home = home("10002");
        waitForList(home, "Mia");
        home.findViewById(R.id.tv_focus).performClick();
        waitFor(() -> home.findViewById(R.id.iv_nouser) != null && home.findViewById(R.id.iv_nouser).isShown());
        assertFalse(shows(home, "Mia"));
        item(home.findViewById(R.id.iv_nouser)).performClick();
        waitFor(() -> shows(home, "Mia"));
    }

    /** The new tab lists the newest live rooms and the located city; the city row opens that city's list. */
    @Test
    public void newListAndTheLocatedCity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = home("10001");
        waitForList(home, "Mia");
        home.findViewById(R.id.tv_new).performClick();
        waitForList(home, "Zoe");
        waitFor(() -> "北京市".contentEquals(((TextView) home.findViewById(R.id.tv_city)).getText()));
        home.findViewById(R.id.cityLL).performClick();
        CityLiveActivity city = follow(home, CityLiveActivity.class);
        assertEquals("010", city.getIntent().getStringExtra("citycode"));
        waitForList(city, "Kai");
        assertTrue(shows(city, "Mia"));
        assertFalse(shows(city, "Zoe") || shows(city, "Ben"));
    }
}
