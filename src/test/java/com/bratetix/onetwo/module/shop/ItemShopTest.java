package com.bratetix.onetwo.module.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.lianghao.LiangHaoBuyActivity;
import com.bratetix.onetwo.module.personal.FromStart;
import com.bratetix.onetwo.module.personal.PersonalActivity;
import com.bratetix.onetwo.module.personal.lianghao.MyLiangHaoActivity;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaActivity;
import com.bratetix.onetwo.module.vip.VipBuyActivity;
import com.bratetix.onetwo.module.zuojia.ZuoJiaBuyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ItemShopTest extends FromStart {

    private static JsonObject user(String userid) {
        return server.users().get(userid);
    }

    /** The item shop opened on a page, as the app's screens open it. */
    private static Activity shop(int page) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("position", page));
    }

    /** A mount of the grouped list: each row holds the group's title and the mount, which takes the tap. */
    private static View mount(Activity shop, int position) {
        return ((ViewGroup) row(shop, R.id.rv_zuojia, position)).getChildAt(1);
    }

    private static void buy(Activity buy) {
        buy.findViewById(R.id.tv_submit).performClick();
        waitFor(buy::isFinishing);
        assertEquals(buy.getString(R.string.Shop_tip_2), ShadowToast.getTextOfLatestToast());
    }

    /** The item shop's tabs show the mounts, the numbers and the VIP packages. */
    @Test
    public void shopTabsShowTheirLists() throws Exception {
        home("30001");
        Activity shop = shop(0);
        assertEquals("Roadster", text(row(shop, R.id.rv_zuojia, 1), R.id.tv_name));
        shop.findViewById(R.id.tv_lianghao).performClick();
        assertEquals("88888", text(row(shop, R.id.rv_lianghaolist, 0), R.id.tv_haoma));
        shop.findViewById(R.id.tv_vip).performClick();
        assertEquals("300", text(row(shop, R.id.rv_viplist, 0), R.id.tv_price));
    }

    /** Rebuilt by the system (after a rotation, say), the shop is still on the page it was opened on. */
    @Test
    public void rebuiltShopKeepsItsPage() throws Exception {
        home("30001");
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("position", 2)).setup();
        try {
            shop.recreate();
            int on = shop.get().getResources().getColor(R.color.shop_top_txt_on);
            int pages = 0;
            for (Fragment f : shop.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof ShopFragment) {
                    pages++;
                    assertEquals(on, ((TextView) f.getView().findViewById(R.id.tv_vip)).getCurrentTextColor());
                }
            }
            assertEquals(2, pages);
        } finally {
            shop.pause().stop().destroy();
        }
    }

    /** VIP is bought for oneself, then given to another number; the buyer pays both. */
    @Test
    public void vipIsBoughtForSelfAndOthers() throws Exception {
        user("30001").addProperty("balance", "1000");
        home("30001");
        Activity shop = shop(2);
        Activity buy = tap(shop, row(shop, R.id.rv_viplist, 0));
        assertTrue(buy instanceof VipBuyActivity);
        assertEquals("30001", text(buy, R.id.et_usernumber));
        buy(buy);
        assertEquals("700", user("30001").get("balance").getAsString());
        assertTrue(Long.parseLong(user("30001").get("vip_util").getAsString()) * 1000 > System.currentTimeMillis() + 29 * 86400000L);

        Activity gift = tap(shop, row(shop, R.id.rv_viplist, 0));
        gift.findViewById(R.id.otherLL).performClick();
        ((EditText) gift.findViewById(R.id.et_usernumber)).setText("30002");
        buy(gift);
        assertEquals("400", user("30001").get("balance").getAsString());
        assertTrue(user("30002").has("vip_util"));
    }

    /** Buying with too little balance shows the server's refusal and changes nothing. */
    @Test
    public void buyingWithoutBalanceIsRefused() throws Exception {
        home("30002");
        Activity shop = shop(2);
        Activity buy = tap(shop, row(shop, R.id.rv_viplist, 0));
        buy.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "Not enough coins: the price is 300, your balance is 50".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!buy.isFinishing());
        assertEquals("50", user("30002").get("balance").getAsString());
        assertTrue(!user("30002").has("vip_util"));
    }

    /** Mounts are bought, one is put in use on "my vehicles", and the one in use is renewed. */
    @Test
    public void mountsAreBoughtUsedAndRenewed() throws Exception {
        home("30001");
        Activity shop = shop(0);
        Activity buy = tap(shop, mount(shop, 1));
        assertTrue(buy instanceof ZuoJiaBuyActivity);
        buy(buy);
        buy(tap(shop, mount(shop, 4)));
        assertEquals("200", user("30001").get("balance").getAsString());

        Activity mine = fromGrid(start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)), 6);
        assertTrue(mine instanceof MyZuoJiaActivity);
        assertEquals("Roadster", text(row(mine, R.id.rv_horselist, 0), R.id.tv_name));
        assertEquals(View.VISIBLE, row(mine, R.id.rv_horselist, 0).findViewById(R.id.iv_valid).getVisibility());
        View balloon = row(mine, R.id.rv_horselist, 1);
        assertEquals("Balloon", text(balloon, R.id.tv_name));
        balloon.performClick();
        waitFor(() -> balloon.findViewById(R.id.iv_valid).getVisibility() == View.VISIBLE);

        mine.findViewById(R.id.tv_plus).performClick();
        waitFor(() -> "100".equals(user("30001").get("balance").getAsString()));
        waitFor(() -> "59".equals(text(row(mine, R.id.rv_horselist, 1), R.id.tv_day)));
    }

    /** A pretty number is bought, put in use as the user's number, and its renewal needs balance. */
    @Test
    public void prettyNumberIsBoughtAndUsed() throws Exception {
        home("30001");
        Activity shop = shop(1);
        Activity buy = tap(shop, row(shop, R.id.rv_lianghaolist, 0));
        assertTrue(buy instanceof LiangHaoBuyActivity);
        buy(buy);
        assertEquals("100", user("30001").get("balance").getAsString());

        Activity mine = fromGrid(start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)), 5);
        assertTrue(mine instanceof MyLiangHaoActivity);
        View number = row(mine, R.id.rv_lianghaolist, 0);
        assertEquals("88888", text(number, R.id.tv_name));
        number.performClick();
        waitFor(() -> "88888".equals(user("30001").get("usernumber").getAsString()));

        // the number is in use on the screen once the answer is in: until then renewing does nothing
        waitFor(() -> mine.findViewById(R.id.tv_plus).performClick()
                && "Not enough coins: the price is 400, your balance is 100".equals(ShadowToast.getTextOfLatestToast()));
    }
}
