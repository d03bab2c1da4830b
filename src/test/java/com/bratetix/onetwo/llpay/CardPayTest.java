package com.bratetix.onetwo.llpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.module.personal.balance.BalanceTest;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.zenbevio.pay.aidl.IPayService;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.service.PayService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardPayTest extends AppTest {

    /** The system binds the plug-in's PayService (declared in the manifest) for the app. */
    @Before
    public void bindPayService() {
        Intent intent = new Intent(IPayService.class.getName()).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PayService service = Robolectric.setupService(PayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), PayService.class), service.onBind(intent));
    }

    private static Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The balance screen's LianLian path (llPay, which the app holds but never calls) for a 6 yuan order. */
    private static Activity llPay(Activity balance) throws Exception {
        balance.findViewById(com.bratetix.onetwo.R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        Method llPay = MyBalance2Activity.class.getDeclaredMethod("llPay");
        llPay.setAccessible(true);
        llPay.invoke(balance);
        return next(balance);
    }

    private static Activity balance(String userid) throws Exception {
        Activity app = BalanceTest.startedApp();
        if (!"10001".equals(userid)) {
            signIn(userid);
        }
        MyBalance2Activity.startFrom(app, null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The card page, after the plug-in's entry page got the order's settings. */
    private static Activity cardPage(Activity balance) throws Exception {
        return next(llPay(balance));
    }

    /** P4: card entry, its bank by BIN, the SMS code, the refused payment, and the ret_code back in the app. */
    @Test
    public void cardPaymentIsRefusedAndReportedToTheApp() throws Exception {
        Activity balance = balance("10001");
        Activity card = cardPage(balance);
        assertEquals("6.00 yuan", text(card, ResIds.headerSubtitle));
        type(card, ResIds.cardNoInput, "6222020200112233445");
        assertEquals("6222 0202 0011 2233 445", text(card, ResIds.cardNoInput));
        waitFor(() -> text(card, ResIds.bankNameView).equals("ICBC  Debit card"));
        type(card, ResIds.holderNameInput, "张三");
        type(card, ResIds.idNoInput, "11010519491231002X");
        type(card, ResIds.mobileInput, "13800000001");
        assertEquals("138 0000 0001", text(card, ResIds.mobileInput));
        waitFor(() -> card.findViewById(ResIds.payButton).isEnabled());
        card.findViewById(ResIds.payButton).performClick();
        waitFor(() -> "The SMS code was sent to 138****0001".equals(ShadowToast.getTextOfLatestToast()));
        type(card, ResIds.authCodeInput, "123456");
        waitFor(() -> card.findViewById(ResIds.sendAuthCodeButton).isEnabled());
        card.findViewById(ResIds.sendAuthCodeButton).performClick();
        Activity failure = next(card);
        assertTrue(text(failure, ResIds.failureMessage).startsWith("Not paid"));
        failure.findViewById(ResIds.closeButton).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("交易状态码：1005"));
        assertEquals("500", server.users().get("10001").get("balance").getAsString());
    }
}
