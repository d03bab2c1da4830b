package com.bratetix.onetwo.module.shop;

import android.app.Activity;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.personal.FromStart;
import com.bratetix.onetwo.module.personal.shouhuoaddress.ShouHuoAddressActivity;
import com.bratetix.onetwo.module.shop.wawa.detail.NoAddressTipDialog;
import com.bratetix.onetwo.module.shop.wawa.detail.WaWaDetailActivity;
import com.bratetix.onetwo.module.shop.wawa.detail.WaWaPayTipDialog;
import com.bratetix.onetwo.module.shop.wawa.detail.WaWaPaySuccessDialog;
import com.bratetix.onetwo.module.shop.wawa.fnz.NotEnoughDialog;
import com.bratetix.onetwo.module.shop.wawa.fnz.WaWaDuiHuanFragment;
import com.bratetix.onetwo.module.shop.wawa.jifen.PointNotEnoughDialog;
import com.bratetix.onetwo.module.shop.wawa.jifen.WaWaShopFragment;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PointsShopTest extends FromStart {

    /** The shop tab of the home screen. */
    private static Activity shop(String userid) throws Exception {
        return tap(home(userid), R.id.foundLL);
    }

    /** Opens a goods item of a page and taps "buy". */
    private static Activity buy(Activity shop, View page, int position) throws Exception {
        Activity detail = tap(shop, row(page, R.id.rv_livelist, position));
        assertTrue(detail instanceof WaWaDetailActivity);
        waitFor(() -> !text(detail, R.id.tv_name).isEmpty());
        detail.findViewById(R.id.tv_buy).performClick();
        return detail;
    }

    /** The points shop lists the doll goods, its second page the prosperity goods. */
    @Test
    public void shopPagesListTheirGoods() throws Exception {
        Activity shop = shop("30001");
        assertTrue(shop instanceof WaWaShopActivity);
        View dolls = page(shop, WaWaShopFragment.class);
        assertEquals("Plush Rabbit", text(row(dolls, R.id.rv_livelist, 0), R.id.tv_name));
        assertEquals("Giant Panda", text(row(dolls, R.id.rv_livelist, 1), R.id.tv_name));
        shop.findViewById(R.id.tv_fav).performClick();
        assertEquals("Phone Stand", text(row(page(shop, WaWaDuiHuanFragment.class), R.id.rv_livelist, 0), R.id.tv_name));
    }

    /** With points and an address, the postage is charged through billing, which answers unpaid. */
    @Test
    public void redeemingAsksForThePostageWhichIsNotPaid() throws Exception {
        Activity shop = shop("30001");
        Activity detail = buy(shop, page(shop, WaWaShopFragment.class), 0);
        assertEquals("Plush Rabbit", text(detail, R.id.tv_title));
        dialog(WaWaPayTipDialog.class).findViewById(R.id.tv_confirm).performClick();
        dialog(PayTypeDialog.class).findViewById(R.id.aliLL).performClick();
        waitForBilling(detail);
        assertFalse(showing(WaWaPaySuccessDialog.class));
        assertEquals("120", server.users().get("30001").get("point").getAsString());
    }

    /** Too few points for doll goods, or too little prosperity for the others, stops before paying. */
    @Test
    public void notEnoughPointsOrProsperityIsShown() throws Exception {
        Activity shop = shop("30001");
        buy(shop, page(shop, WaWaShopFragment.class), 1);
        dialog(PointNotEnoughDialog.class).findViewById(R.id.tv_cancel).performClick();
        shop.findViewById(R.id.tv_fav).performClick();
        buy(shop, page(shop, WaWaDuiHuanFragment.class), 1);
        assertTrue(dialog(NotEnoughDialog.class).isShowing());
    }

    /** Without a shipping address the user is sent to fill one in. */
    @Test
    public void noAddressLeadsToTheAddressForm() throws Exception {
        Activity shop = shop("30002");
        shop.findViewById(R.id.tv_fav).performClick();
        Activity detail = buy(shop, page(shop, WaWaDuiHuanFragment.class), 0);
        Activity address = tap(detail, dialog(NoAddressTipDialog.class).findViewById(R.id.tv_confirm));
        assertTrue(address instanceof ShouHuoAddressActivity);
    }
}
