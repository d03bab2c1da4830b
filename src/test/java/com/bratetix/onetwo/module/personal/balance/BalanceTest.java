package com.bratetix.onetwo.module.personal.balance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BalanceTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.resultStatus = "6001";
    }

    /** The app started as a user would (permissions granted) until the launcher hands on, signed in as 10001. */
    public static Activity startedApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity launcher = launch();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        signIn("10001");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return launcher;
    }

    /** Opens a screen through its startFrom(context, null), as its callers in the app do. */
    private static Activity open(Class<?> screen) throws Exception {
        Activity app = startedApp();
        screen.getMethod("startFrom", android.content.Context.class, Intent.class).invoke(null, app, null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static Dialog choosePayType(Activity screen) {
        // a tap before the amounts are in chooses nothing
        waitFor(() -> screen.findViewById(R.id.tv_confirm).performClick()
                && ShadowDialog.getLatestDialog() instanceof PayTypeDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String balance() {
        return server.users().get("10001").get("balance").getAsString();
    }

    public static String get(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The packages come from the server; a picked one paid by WeChat makes an order, which stays unpaid. */
    @Test
    public void chargeByWeChatMakesAnUnpaidOrder() throws Exception {
        Activity screen = open(MyBalance2Activity.class);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 4 && "¥30".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_rmb)).getText().toString()));
        assertEquals("500", ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString());
        list.getChildAt(1).performClick();
        choosePayType(screen).findViewById(R.id.wxLL).performClick();
        waitFor(() -> chargeRecords().contains("\"amount\":\"30.00\",\"balanceadd\":\"330\",\"paytype\":\"\",\"channel\":\"wx\",\"status\":0"));
        assertEquals("500", balance());
    }

    private static String chargeRecords() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/w11/usercharge?page=0&num=15").openConnection();
            c.setRequestProperty("Authorization", App.getApp().getUserInfo().token);
            try (InputStream in = c.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Alipay takes the order and answers cancelled; the user is told it is not paid. */
    @Test
    public void alipayAnswersNotPaid() throws Exception {
        Activity screen = open(MyBalance2Activity.class);
        choosePayType(screen).findViewById(R.id.aliLL).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity pay = start(shadowOf(screen).getNextStartedActivity());
        assertTrue(pay instanceof AliPayActivity);
        waitFor(pay::isFinishing);
        assertEquals(screen.getString(R.string.Pay_tip_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("500", balance());
    }

    /** Paid (set by this test, playing Alipay and its notify): the week card's coins are added. */
    @Test
    public void paidWeekCardRaisesTheBalance() throws Exception {
        Activity screen = open(MyBalance2Activity.class);
        screen.findViewById(R.id.weekvipLL).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aliLL).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals("30", order.getStringExtra("price"));
        PayTask.resultStatus = "9000";
        assertEquals("success", get(order.getStringExtra("notifyurl"), "out_trade_no=" + order.getStringExtra("orderid") + "&trade_status=TRADE_SUCCESS"));
        Activity pay = start(order);
        waitFor(pay::isFinishing);
        assertEquals(screen.getString(R.string.Pay_tip_paid), ShadowToast.getTextOfLatestToast());
        assertEquals("800", balance());
    }

    /** A charge that cannot reach the server tells the user the network failed. */
    @Test
    public void chargeWithoutNetwork() throws Exception {
        Activity screen = open(MyBalance2Activity.class);
        server.cutOff("w11/charge");
        choosePayType(screen).findViewById(R.id.wxLL).performClick();
        waitFor(() -> screen.getString(R.string.Tip_Net_E).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A typed amount paid by web Alipay opens the server's pay page, which makes an unpaid order. */
    @Test
    public void h5PayOpensThePayPage() throws Exception {
        Activity screen = open(MyBalanceActivity.class);
        ((EditText) screen.findViewById(R.id.et_rmb)).setText("12");
        assertEquals("120", ((TextView) screen.findViewById(R.id.input_shell)).getText().toString());
        choosePayType(screen).findViewById(R.id.aliLL).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.endsWith("w11/goto/h5pay?extra=10001_12&from=android&type=alipay&amount=12"));
        String page = get(url, null);
        assertTrue(page, page.contains("12.00 yuan by Alipay") && page.contains("not paid"));
        assertEquals("500", balance());
    }

    /** The custom amount must be given and below 500000. */
    @Test
    public void customAmountIsChecked() throws Exception {
        Activity screen = open(MyBalanceActivity.class);
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(screen.getString(R.string.Balance_txt_1), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_rmb)).setText("500000");
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(screen.getString(R.string.Balance_txt_2), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_rmb)).setText("99999999999");
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(screen.getString(R.string.Balance_txt_2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
