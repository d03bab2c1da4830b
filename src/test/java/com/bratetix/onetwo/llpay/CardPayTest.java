package com.bratetix.onetwo.llpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.module.personal.balance.BalanceTest;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.zenbevio.pay.aidl.IPayService;
import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.service.PayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardPayTest extends AppTest {

    private ServiceController<PayService> payService;

    /** The system binds the plug-in's PayService (declared in the manifest) for the app. */
    @Before
    public void bindPayService() {
        Intent intent = new Intent(IPayService.class.getName()).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        payService = Robolectric.buildService(PayService.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), PayService.class), payService.get().onBind(intent));
    }

    /** The system ends the service with the app (payments still open are dropped). */
    @After
    public void endPayService() {
        payService.destroy();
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

    /** Card entry, its bank by BIN, the SMS code, the refused payment, and the ret_code back in the app. */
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

    private static void clickText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static void pickExpiry(Activity card, int arrow) {
        card.findViewById(ResIds.expiryInput).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        picker.findViewById(arrow).performClick();
        clickText(picker, "OK");
    }

    private static void getCode(Activity card, String toast) {
        card.findViewById(ResIds.payButton).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The card page's checks: CVV2 length, ID number, mobile; an expiry in the past; no payment without the SMS code. */
    @Test
    public void cardPageChecksItsFields() throws Exception {
        Activity card = cardPage(balance("10001"));
        type(card, ResIds.cardNoInput, "6225881234567890");
        waitFor(() -> text(card, ResIds.bankNameView).equals("China Merchants Bank  Credit card"));
        assertEquals(View.VISIBLE, card.findViewById(ResIds.expiryRowLayout).getVisibility());
        type(card, ResIds.holderNameInput, "张三");
        type(card, ResIds.idNoInput, "110105194912310021");
        type(card, ResIds.mobileInput, "23800000001");
        type(card, ResIds.cvv2Input, "12");
        waitFor(() -> card.findViewById(ResIds.payButton).isEnabled());
        getCode(card, "The CVV2 has three digits");
        type(card, ResIds.cvv2Input, "123");
        getCode(card, "Please enter a valid ID card number");
        type(card, ResIds.idNoInput, "11010519491231002X");
        getCode(card, "Please enter a valid mobile number");
        type(card, ResIds.mobileInput, "13800000001");
        String now = text(card, ResIds.expiryInput);
        pickExpiry(card, ResIds.yearDown);
        assertEquals(now, text(card, ResIds.expiryInput));
        pickExpiry(card, ResIds.yearUp);
        assertEquals(now.substring(0, 3) + (Integer.parseInt(now.substring(3, 7)) + 1) + "›", text(card, ResIds.expiryInput));
        getCode(card, "The SMS code was sent to 138****0001");
        waitFor(() -> true);
        assertFalse(card.findViewById(ResIds.sendAuthCodeButton).isEnabled());
    }

    /** The user's saved card is offered, listed on the card list page, and removed there. */
    @Test
    public void savedCardIsListedAndRemoved() throws Exception {
        Activity plugin = llPay(balance("10002"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(ResIds.cardInfo)).getText().toString().equals("ICBC debit card (ending 4321)"));
        Activity page = start(new Intent(plugin, BaseActivity.class).putExtra("activity_proxy", "BankCardManager")
                .putExtra("CallingPid", ((BaseActivity) plugin).callingPid));
        ListView cards = page.findViewById(ResIds.bankListId);
        assertEquals(2, cards.getAdapter().getCount());
        cards.performItemClick(null, 1, 1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        waitFor(() -> cards.getAdapter().getCount() == 1);
    }

    /** The supported-banks and agreement pages load from the plug-in's pay server. */
    @Test
    public void supportedBanksAndAgreementPages() throws Exception {
        Activity card = cardPage(balance("10001"));
        assertEquals("3 banks supported", text(card, ResIds.bankSupportLink));
        card.findViewById(ResIds.bankSupportLink).performClick();
        Activity banks = next(card);
        String url = shadowOf((WebView) banks.findViewById(ResIds.webViewId)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/securepay/payh5/bank_list_notitle.html?pro_id=10"));
        assertTrue(BalanceTest.get(url, null).contains("China Merchants Bank"));
        Activity agreement = start(new Intent(card, BaseActivity.class).putExtra("activity_proxy", "Agreement")
                .putExtra("CallingPid", ((BaseActivity) card).callingPid));
        url = shadowOf((WebView) agreement.findViewById(ResIds.webViewId)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/securepay/agreement.html", url);
        assertTrue(BalanceTest.get(url, null).contains("User agreement"));
    }
}
