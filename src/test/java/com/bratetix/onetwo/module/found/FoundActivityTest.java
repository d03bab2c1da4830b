package com.bratetix.onetwo.module.found;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.dynamic.list.DynamicFragment;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.main.MainScreens;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;
import com.bratetix.onetwo.module.shop.ShopFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FoundActivityTest extends MainScreens {

    /** The found tab hosts the feed; "+" offers posting and going live, which asks a guest to log in. */
    @Test
    public void foundHostsTheFeedAndThePlusMenu() throws Exception {
        FoundActivity found = startScreen(FoundActivity.class);
        waitFor(() -> found.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DynamicFragment && f.isVisible()));
        found.findViewById(R.id.iv_plus).performClick();
        PlusFunctionActivity plus = follow(found, PlusFunctionActivity.class);
        plus.findViewById(R.id.tv_start).performClick();
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        assertTrue(plus.isFinishing());
    }

    /** A signed-in user's "go live" opens the start-show screen; Found1's top toggle switches feed and shop. */
    @Test
    public void plusMenuAndFound1Toggle() throws Exception {
        signIn("10001");
        Found1Activity found = startScreen(Found1Activity.class);
        found.findViewById(R.id.tv_top_shop).performClick();
        waitFor(() -> found.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShopFragment && f.isVisible()));
        found.findViewById(R.id.iv_plus).performClick();
        PlusFunctionActivity plus = follow(found, PlusFunctionActivity.class);
        plus.findViewById(R.id.tv_start).performClick();
        assertEquals(StartShowActivity.class.getName(), opened().getComponent().getClassName());
    }
}
