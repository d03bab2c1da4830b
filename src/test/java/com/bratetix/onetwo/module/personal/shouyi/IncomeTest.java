package com.bratetix.onetwo.module.personal.shouyi;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.FromStart;
import com.bratetix.onetwo.module.personal.shouyi.game.GamePointFragment;
import com.bratetix.onetwo.module.personal.shouyi.live.LivePointFragment;
import com.bratetix.onetwo.module.personal.shouyi.record.DuiHuanRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.record.TixianRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.record.game.GameShouyiRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.record.tuiguang.TuiGuangShouyiRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.record.xingtan.XingTanShouyiRecordActivity;
import com.bratetix.onetwo.module.personal.shouyi.record.xingtan.XingTanShouyiRecordFragment;
import com.bratetix.onetwo.module.personal.shouyi.record.xingtan.XingTanUserListFragment;
import com.bratetix.onetwo.module.personal.shouyi.tuiguang.TuiGuangPointFragment;
import com.bratetix.onetwo.module.personal.shouyi.xingtan.XingTanPointFragment;
import com.bratetix.onetwo.module.setting.bindmobile.BindMobileActivity;
import com.bratetix.onetwo.module.setting.bindwx.BindWxActivity;
import com.bratetix.onetwo.widget.dialog.DateDialog;
import com.bratetix.onetwo.widget.dialog.TipDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;

import lib.viewpager.banner.ConvenientBanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomeTest extends FromStart {

    private static JsonObject user(String userid) {
        return server.users().get(userid);
    }

    /** My income, from the personal grid. */
    private static Activity income(String userid) throws Exception {
        Activity income = fromGrid(personalGrid(userid), 2);
        assertTrue(income instanceof MyShouYiActivity);
        return income;
    }

    /** Swipes the income cards to a page and returns its view. */
    private static View card(Activity income, int position, Class<? extends android.support.v4.app.Fragment> type) {
        ((ConvenientBanner) income.findViewById(R.id.cb_banner)).setCurrentItem(position);
        return page(income, type);
    }

    /** Opens the records of an income card (its record icon), checking the screen that opens. */
    private static Activity records(Activity income, int position, Class<? extends android.support.v4.app.Fragment> card,
                                    Class<? extends Activity> screen) throws Exception {
        Activity records = tap(income, card(income, position, card).findViewById(R.id.iv_pointrecord));
        assertEquals(screen, records.getClass());
        return records;
    }

    /** Taps "withdraw" and returns the class of the screen that opens. */
    private static String withdrawOpens(Activity income, View live) {
        live.findViewById(R.id.tv_lqhb).performClick();
        waitFor(() -> shadowOf(income).peekNextStartedActivity() != null);
        return shadowOf(income).getNextStartedActivity().getComponent().getClassName();
    }

    /** Live points are withdrawn (points lowered, recorded) and the record lists it. */
    @Test
    public void livePointsAreWithdrawnAndRecorded() throws Exception {
        Activity income = income("30001");
        View live = page(income, LivePointFragment.class);
        waitFor(() -> "12".equals(text(live, R.id.tv_rmb)));
        assertEquals("120", text(live, R.id.tv_point));
        live.findViewById(R.id.tv_lqhb).performClick();
        waitFor(() -> "Withdrawal of 12 yuan requested".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", user("30001").get("point").getAsString());

        Activity records = tap(income, R.id.tv_withdrawrecord);
        assertTrue(records instanceof TixianRecordActivity);
        View row = row(records, R.id.rv_dynamic, 0);
        assertEquals("12", text(row, R.id.tv_shell));
        assertEquals(records.getString(R.string.ShouYi_txt_17), text(row, R.id.tv_status));
    }

    /** Points are exchanged into coins at the config's rate, and the exchange is recorded. */
    @Test
    public void pointsAreExchangedForCoins() throws Exception {
        Activity income = income("30001");
        Activity exchange = tap(income, page(income, LivePointFragment.class).findViewById(R.id.tv_dhhb));
        assertTrue(exchange instanceof ExchangeActivity);
        View hundred = row(exchange, R.id.rv_list, 0);
        assertEquals("10", text(hundred, R.id.tv_shell));
        hundred.performClick();
        waitFor(() -> "Exchanged 100 for 10 coins".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("510", user("30001").get("balance").getAsString());
        assertEquals("20", user("30001").get("point").getAsString());
        row(exchange, R.id.rv_list, 1).performClick();
        waitFor(() -> "Not enough points: you have 20".equals(ShadowToast.getTextOfLatestToast()));

        Activity records = tap(exchange, R.id.tv_exchangerecord);
        assertTrue(records instanceof DuiHuanRecordActivity);
        assertEquals("10", text(row(records, R.id.rv_dynamic, 0), R.id.tv_shell));
    }

    /** Game earnings are exchanged into coins at their rate. */
    @Test
    public void gameEarningsAreExchanged() throws Exception {
        Activity income = income("30001");
        View game = card(income, 1, GamePointFragment.class);
        waitFor(() -> "60".equals(text(game, R.id.tv_point)));
        game.findViewById(R.id.tv_dhhb).performClick();
        waitFor(() -> "0".equals(text(game, R.id.tv_point)));
        assertEquals("1100", user("30001").get("balance").getAsString());
    }

    /**
     * Each refusal of a withdrawal goes where the code routes it: bind WeChat, verify identity, the
     * withdrawal hours in a tip, bind a mobile, and log in again.
     */
    @Test
    public void withdrawalRefusalsAreRouted() throws Exception {
        Activity income = income("30002");
        View live = page(income, LivePointFragment.class);
        assertEquals(BindWxActivity.class.getName(), withdrawOpens(income, live));
        user("30002").getAsJsonArray("oauths").add(new JsonParser().parse("{\"type\": \"4\", \"external_name\": \"Leo WX\"}"));
        assertEquals(IdentityActivity.class.getName(), withdrawOpens(income, live));

        user("30002").addProperty("person_verify", "3");
        int closed = (LocalTime.now().getHour() + 1) % 24;
        JsonArray hours = new JsonArray();
        hours.add(closed);
        hours.add(closed);
        server.seed().getAsJsonObject("income").getAsJsonObject("withdraw").add("hours", hours);
        live.findViewById(R.id.tv_lqhb).performClick();
        TipDialog tip = dialog(TipDialog.class);
        assertEquals("Withdrawals are open from " + closed + ":00 to " + closed + ":00", text(tip.getWindow().getDecorView(), R.id.tv_content));
        tip.dismiss();

        user("30002").addProperty("mobile", "");
        assertEquals(BindMobileActivity.class.getName(), withdrawOpens(income, live));
        UserInfo info = App.getApp().getUserInfo();
        info.token = "expired";
        App.getApp().saveUserInfo(info);
        assertEquals(LoginActivity.class.getName(), withdrawOpens(income, live));
    }

    /** Game earnings records of the last 30 days; an earlier start day brings older ones. */
    @Test
    public void gameEarningsRecordsFollowTheDates() throws Exception {
        Activity records = records(income("30001"), 1, GamePointFragment.class, GameShouyiRecordActivity.class);
        assertEquals("Lucky Wheel", text(row(records, R.id.rv_record, 0), R.id.tv_game));
        row(records, R.id.rv_record, 1);
        records.findViewById(R.id.tv_start).performClick();
        DateDialog pick = dialog(DateDialog.class);
        LocalDate start = LocalDate.now().minusDays(90);
        ((DatePicker) pick.findViewById(R.id.dp_date)).updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        pick.findViewById(R.id.tv_confirm).performClick();
        assertEquals(start.toString(), text(records, R.id.tv_start));
        assertEquals("Gold Rush", text(row(records, R.id.rv_record, 2), R.id.tv_game));
    }

    /** Recommendation earnings, and the scout's recommended users with their commission. */
    @Test
    public void recommendationEarningsAreListed() throws Exception {
        Activity income = income("30001");
        Activity recommend = records(income, 3, TuiGuangPointFragment.class, TuiGuangShouyiRecordActivity.class);
        assertEquals("Leo", text(row(recommend, R.id.rv_record, 0), R.id.tv_nick));

        Activity scout = records(income, 2, XingTanPointFragment.class, XingTanShouyiRecordActivity.class);
        View users = page(scout, XingTanUserListFragment.class);
        assertEquals("Leo", text(row(users, R.id.rv_users, 0), R.id.tv_nick));
        assertEquals("Zoe", text(row(users, R.id.rv_users, 1), R.id.tv_nick));
        scout.findViewById(R.id.tv_fav).performClick();
        assertEquals("6", text(row(page(scout, XingTanShouyiRecordFragment.class), R.id.rv_record, 0), R.id.tv_num));
    }
}
