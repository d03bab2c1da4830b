package com.bratetix.onetwo.module.personal.wawa;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.personal.FromStart;
import com.bratetix.onetwo.module.personal.shouhuoaddress.CityChooseDialog;
import com.bratetix.onetwo.module.personal.shouhuoaddress.ShouHuoAddressActivity;
import com.bratetix.onetwo.module.personal.wawa.extra.ExchangeDialog;
import com.bratetix.onetwo.module.personal.wawa.jump.FaHuoJumActivity;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import lib.pulllayout.PullLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DollsTest extends FromStart {

    /** My dolls, as the personal tab opens it. */
    private static Activity myDolls(String userid) throws Exception {
        return tap(tap(home(userid), R.id.personalLL), R.id.wawaLL);
    }

    /** Stored dolls are exchanged for their points, one after another; each tip names its doll, offers the shop. */
    @Test
    public void storedDollIsExchangedForPoints() throws Exception {
        Activity dolls = myDolls("30001");
        View stored = page(dolls, JiCunListFragment.class);
        assertEquals("Pink Bunny", text(row(stored, R.id.rv_users, 0), R.id.tv_name));
        // The list reloads only when its last load is over half a second old: a user reads it first.
        idle(600);
        row(stored, R.id.rv_users, 0).findViewById(R.id.tv_duihuan).performClick();
        assertEquals("Pink Bunny: +30 pts. Go to the shop?",
                text(dialog(ExchangeDialog.class).getWindow().getDecorView(), R.id.tv_tip));
        assertEquals("150", server.users().get("30001").get("point").getAsString());
        waitFor(() -> "Brown Bear".equals(text(row(stored, R.id.rv_users, 0), R.id.tv_name)));
        dialog(ExchangeDialog.class).findViewById(R.id.tv_cancel).performClick();
        row(stored, R.id.rv_users, 0).findViewById(R.id.tv_duihuan).performClick();
        assertEquals("Brown Bear: +50 pts. Go to the shop?",
                text(dialog(ExchangeDialog.class).getWindow().getDecorView(), R.id.tv_tip));
    }

    /** The shipped page lists the dolls already sent; pulled up after a full page, it asks for the next (one a page here). */
    @Test
    public void shippedDollsAreListed() throws Exception {
        Activity dolls = myDolls("30001");
        dolls.findViewById(R.id.tv_fav).performClick();
        View shipped = page(dolls, FaHuoListFragment.class);
        assertEquals("Yellow Duck", text(row(shipped, R.id.rv_users, 0), R.id.tv_name));

        PullLayout pull = shipped.findViewById(R.id.pullView);
        PullLayout.OnPullListener listener = ReflectionHelpers.getField(pull, "listener");
        for (Fragment f : ((FragmentActivity) dolls).getSupportFragmentManager().getFragments()) {
            if (f instanceof FaHuoListFragment) {
                ReflectionHelpers.setField(f, "pageNum", 1);
            }
        }
        listener.onLoadMore(pull);
        settleCalls();
        assertEquals(1, ((RecyclerView) shipped.findViewById(R.id.rv_users)).getAdapter().getItemCount());
    }

    /** With free shipping (enough dolls) the dolls go straight to the saved address. */
    @Test
    public void enoughDollsShipFree() throws Exception {
        Activity dolls = myDolls("30003");
        row(page(dolls, JiCunListFragment.class), R.id.rv_users, 2);
        Activity ship = tap(dolls, page(dolls, JiCunListFragment.class).findViewById(R.id.tv_submit));
        assertTrue(ship instanceof FaHuoActivity);
        waitFor(() -> "Zoe".equals(text(ship, R.id.et_name)));
        ship.findViewById(R.id.tv_submit).performClick();
        waitFor(ship::isFinishing);
        assertEquals("3 dolls will be shipped", ShadowToast.getTextOfLatestToast());
    }

    /** With fewer dolls the postage is charged through billing, which answers unpaid: nothing ships. */
    @Test
    public void postageIsNotPaidSoNothingShips() throws Exception {
        Activity dolls = myDolls("30001");
        row(page(dolls, JiCunListFragment.class), R.id.rv_users, 1);
        page(dolls, JiCunListFragment.class).findViewById(R.id.tv_submit).performClick();
        Activity ship = tap(dolls, dialog(CountDialog.class).findViewById(R.id.tv_confirm));
        assertEquals("10", text(ship, R.id.tv_money));
        waitFor(() -> "Mia".equals(text(ship, R.id.et_name)));
        ship.findViewById(R.id.tv_submit).performClick();
        dialog(PayTypeDialog.class).findViewById(R.id.aliLL).performClick();
        waitForBilling(ship);
        assertTrue(!ship.isFinishing());
        dolls.findViewById(R.id.tv_fav).performClick();
        View shipped = page(dolls, FaHuoListFragment.class);
        row(shipped, R.id.rv_users, 0);
        assertEquals(1, ((RecyclerView) shipped.findViewById(R.id.rv_users)).getAdapter().getItemCount());
    }

    /** A user who never charged is offered the free-shipping coupon, paid through billing (unpaid). */
    @Test
    public void userWhoNeverChargedIsOfferedTheCoupon() throws Exception {
        Activity dolls = myDolls("30002");
        row(page(dolls, JiCunListFragment.class), R.id.rv_users, 0);
        page(dolls, JiCunListFragment.class).findViewById(R.id.tv_submit).performClick();
        dialog(BaoYouQuanDialog.class).findViewById(R.id.tv_confirm).performClick();
        Activity coupon = start(nextForResult(dolls).intent);
        assertTrue(coupon instanceof FaHuoJumActivity);
        coupon.findViewById(R.id.iv_pay1).performClick();
        dialog(PayTypeDialog.class).findViewById(R.id.aliLL).performClick();
        waitForBilling(coupon);
        assertTrue(!coupon.isFinishing());
    }

    /** The address is chosen province, city, district from the map search and saved. */
    @Test
    public void shippingAddressIsChosenAndSaved() throws Exception {
        Activity personal = tap(home("30002"), R.id.personalLL);
        Activity address = fromGrid(personal, 3);
        assertTrue(address instanceof ShouHuoAddressActivity);
        ((EditText) address.findViewById(R.id.et_name)).setText("Leo");
        ((EditText) address.findViewById(R.id.et_phone)).setText("13900000002");
        address.findViewById(R.id.tv_submit).performClick();
        assertEquals(address.getString(R.string.ShouHuo_tip_3), ShadowToast.getTextOfLatestToast());

        waitFor(() -> {
            address.findViewById(R.id.tv_province).performClick();
            return showing(CityChooseDialog.class);
        });
        for (int level = 0; level < 3; level++) {
            dialog(CityChooseDialog.class).findViewById(R.id.tv_confirm).performClick();
        }
        ((EditText) address.findViewById(R.id.et_detail)).setText("5 River Lane");
        address.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> address.getString(R.string.ShouHuo_tip_5).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("北京市", text(address, R.id.tv_province));
        assertEquals("东城区", text(address, R.id.tv_district));
    }

    /** A field left empty is refused before anything is sent. */
    @Test
    public void addressWithEmptyNameIsRefused() throws Exception {
        Activity address = fromGrid(tap(home("30001"), R.id.personalLL), 3);
        waitFor(() -> "Mia".equals(text(address, R.id.et_name)));
        ((EditText) address.findViewById(R.id.et_name)).setText("");
        address.findViewById(R.id.tv_submit).performClick();
        assertEquals(address.getString(R.string.ShouHuo_tip_1), ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.et_name)).setText("Mia");
        ((EditText) address.findViewById(R.id.et_phone)).setText("1380000");
        address.findViewById(R.id.tv_submit).performClick();
        assertEquals(address.getString(R.string.ShouHuo_tip_4), ShadowToast.getTextOfLatestToast());
    }
}
