package com.bratetix.onetwo.module.home;

import android.content.Intent;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.main.MainScreens;
import com.bratetix.onetwo.module.personal.balance.BalanceTest;
import com.bratetix.onetwo.module.rank.Rank2Activity;
import com.bratetix.onetwo.module.room.viewer.ZhuaWaWaWebActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ZhuaWaWaTest extends MainScreens {

    /** From the start, the home shows the banner, the notice and the first tag's machines; a group opens its machines. */
    @Test
    public void homeListsTheMachinesOfATagAndOpensAGroup() throws Exception {
        ZhuaWaWaActivity home = toHome();
        waitForList(home, "Bunny machine");
        assertTrue(shows(home, "Panda machine"));
        assertFalse(shows(home, "Teddy machine"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.advRL).getVisibility());
        assertTrue(shows(home, "\u3000\u3000New machines every Friday"));

        text(home.getWindow().getDecorView(), "Plush").performClick();
        waitForList(home, "Teddy machine");
        assertFalse(shows(home, "Bunny machine"));

        text(home.getWindow().getDecorView(), "Hot").performClick();
        waitForList(home, "Plush corner");
        item(text(home.getWindow().getDecorView(), "Plush corner")).findViewById(R.id.iv_cover).performClick();
        Intent next = opened();
        assertEquals(NewPersonListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("tag"));
        assertEquals("Plush corner", next.getStringExtra("name"));
    }

    /** From the home, a signed-in user's tap on a machine opens its game page, with its price and her coins. */
    @Test
    public void machineOpensItsGamePage() throws Exception {
        signIn("10001");
        ZhuaWaWaActivity home = toHome();
        waitForList(home, "Panda machine");
        item(text(home.getWindow().getDecorView(), "Panda machine")).findViewById(R.id.iv_cover).performClick();
        Intent room = opened();
        assertEquals(ZhuaWaWaWebActivity.class.getName(), room.getComponent().getClassName());
        String page = BalanceTest.get(room.getStringExtra("url"), null);
        assertTrue(page, page.contains("<title>Panda machine</title>") && page.contains("30 coins a play") && page.contains("Lily: 500 coins"));
    }

    /** A guest who taps a machine is asked to log in; the notice bar too. */
    @Test
    public void guestTapOnAMachineAsksForLogin() throws Exception {
        ZhuaWaWaActivity home = toHome();
        waitForList(home, "Bunny machine");
        item(text(home.getWindow().getDecorView(), "Bunny machine")).findViewById(R.id.iv_cover).performClick();
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        home.findViewById(R.id.msgLL).performClick();
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
    }

    /** The tabs open the shop and the rank in place of the home; the personal tab and the task icon ask a guest to log in. */
    @Test
    public void tabsOpenTheirScreens() throws Exception {
        ZhuaWaWaActivity home = toHome();
        home.findViewById(R.id.personalLL).performClick();
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        home.findViewById(R.id.iv_task).performClick();
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        assertFalse(home.isFinishing());
        home.findViewById(R.id.shopLL).performClick();
        assertEquals(Rank2Activity.class.getName(), opened().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** A signed-in user's tap on the banner opens the web screen with the user's token. */
    @Test
    public void bannerOpensTheWebScreenWithTheToken() throws Exception {
        String token = signIn("10001").token;
        ZhuaWaWaActivity home = toHome();
        waitFor(() -> home.findViewById(R.id.iv_adv) != null);
        home.findViewById(R.id.iv_adv).performClick();
        Intent web = opened();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("h5/event.html?id=1&token=" + token));
        assertEquals("Double coins weekend", web.getStringExtra("title"));
    }

    /** A tag with no machines shows the empty view. */
    @Test
    public void emptyTagShowsTheEmptyView() throws Exception {
        ZhuaWaWaActivity home = toHome();
        waitForList(home, "Bunny machine");
        text(home.getWindow().getDecorView(), "New arrivals").performClick();
        waitFor(() -> shows(home, home.getString(R.string.Ui_empty)));
        assertFalse(shows(home, "Bunny machine"));
    }

    /**
     * When the list can't be had the home shows the empty view; pulling down once the network is
     * back fills it. A short page is the last: pulling up loads nothing more.
     */
    @Test
    public void pullToRefreshLoadsTheListAfterAFailure() throws Exception {
        server.cutOff("w11/wwj_list");
        ZhuaWaWaActivity home = toHome();
        waitFor(() -> shows(home, home.getString(R.string.Ui_empty)));
        server.reset();
        View pull = home.findViewById(R.id.pullView);
        drag(pull, 400);
        waitForList(home, "Bunny machine");
        assertNotNull(text(pull, home.getString(R.string.pull_head_done)));

        waitFor(() -> text(pull, home.getString(R.string.pull_head_pull)) != null);
        drag(pull, -400);
        assertNull(text(pull, home.getString(R.string.pull_foot_busy)));
    }
}
