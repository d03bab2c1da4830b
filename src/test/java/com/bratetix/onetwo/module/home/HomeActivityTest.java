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

}
