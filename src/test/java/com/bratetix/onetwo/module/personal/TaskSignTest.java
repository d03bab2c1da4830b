package com.bratetix.onetwo.module.personal;

import android.app.Activity;
import android.content.Intent;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.personal.balance.BalanceTest;
import com.bratetix.onetwo.module.personal.sign.MySignActivity;
import com.bratetix.onetwo.module.personal.sign.SignActivity;
import com.bratetix.onetwo.module.personal.task.MyTaskActivity;
import com.bratetix.onetwo.module.task.WaWaTaskActivity;

import org.junit.Test;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskSignTest extends FromStart {

    private static String balance() {
        return server.users().get("30001").get("balance").getAsString();
    }

    /** The home screen's task icon opens the task centre page: her sign-in state, and a link that signs in once a day. */
    @Test
    public void taskIconOpensTheTaskCentre() throws Exception {
        Activity tasks = tap(home("30001"), R.id.iv_task);
        assertTrue(tasks instanceof WaWaTaskActivity);
        String url = tasks.getIntent().getStringExtra("url");
        assertEquals("http://127.0.0.1:18080/zww/task.php?testwx=1&from=android&token="
                + App.getApp().getUserInfo().token, url);
        String html = BalanceTest.get(url, null);
        assertTrue(html, html.contains("Not signed in today; days in a row: 0"));
        Matcher link = Pattern.compile("href=\"([^\"]*)\">Sign in<").matcher(html);
        assertTrue(link.find());
        String sign = new URL(new URL(url), link.group(1)).toString();
        assertTrue(BalanceTest.get(sign, null).contains("Signed in: +5"));
        assertEquals("505", balance());
        html = BalanceTest.get(sign, null);
        assertTrue(html, html.contains("You have already signed in today") && html.contains("Signed in today; days in a row: 1"));
        assertEquals("505", balance());
    }

    /** From my tasks, today's sign-in card gives the day's reward once. */
    @Test
    public void dailySignInGivesItsRewardOnce() throws Exception {
        Activity personal = personalGrid("30001");
        Activity tasks = fromGrid(personal, 7);
        assertTrue(tasks instanceof MyTaskActivity);
        Activity mySign = tap(tasks, R.id.signLL);
        assertTrue(mySign instanceof MySignActivity);
        waitFor(() -> text(mySign, R.id.tv_tip).equals("Sign in today for +5"));

        Activity card = tap(mySign, R.id.tv_submit);
        assertTrue(card instanceof SignActivity);
        assertEquals(mySign.getString(R.string.Sign_txt_days, 0), text(card, R.id.tv_count));
        card.findViewById(R.id.tv_submit).performClick();
        waitFor(card::isFinishing);
        assertEquals("Signed in: +5", ShadowToast.getTextOfLatestToast());
        assertEquals("505", balance());

        mySign.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> mySign.getString(R.string.Sign_tip_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A second sign-in on the same day, from a card opened before, is refused by the server. */
    @Test
    public void signingInTwiceADayIsRefused() throws Exception {
        Activity personal = personalGrid("30001");
        Activity mySign = fromGrid(personal, 8);
        Activity first = tap(mySign, R.id.tv_submit);
        Activity second = tap(mySign, R.id.tv_submit);
        first.findViewById(R.id.tv_submit).performClick();
        waitFor(first::isFinishing);
        second.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "You have already signed in today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("505", balance());
    }
}
