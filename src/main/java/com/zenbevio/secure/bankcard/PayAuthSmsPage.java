package com.zenbevio.secure.bankcard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.layout.SmsCodeView;
import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;
import com.zenbevio.secure.widget.AuthCodeView;

import java.util.Locale;

/**
 * Confirms the payment with an SMS code sent to the card's phone (the card of the
 * SIGNCODE_SELECT_CARD extra): the code is asked for when the page opens and can be asked for
 * again; the typed code pays.
 */
public class PayAuthSmsPage extends SimplePage implements View.OnClickListener {
    private PaymentSession session;
    private BankCard card;
    private AuthCodeView code;

    @Override
    public void onCreate(Bundle bundle) {
        session = PaySessionRegistry.get(activity.callingPid);
        card = activity.getIntent().getParcelableExtra("SIGNCODE_SELECT_CARD");
        if (card == null) {
            card = new BankCard();
        }
        LinearLayout form = new SmsCodeView(activity);
        form.addView(Views.button(activity, ResIds.sendAuthCodeButton, Strings.payButton, true));
        setContent(Views.page(activity, form));
        setTitle(Strings.authSmsTitle);
        String phone = ImageLoader.isEmpty(card.phone) ? session.getBankSupport().mobileNo : card.phone;
        ((TextView) findView(ResIds.phoneText)).setText(String.format(Locale.getDefault(), Strings.phoneHintFormat, phone));
        code = (AuthCodeView) findView(ResIds.codeInput);
        code.setPaymentInfo(card.cardNo, session.getOrderInfo().orderAmount);
        findView(ResIds.sendButton).setOnClickListener(this);
        findView(ResIds.sendAuthCodeButton).setOnClickListener(this);
        onClick(findView(ResIds.sendButton));
    }

    @Override
    public void onClick(View v) {
        String typed = code.getText().toString().trim();
        if (v.getId() == ResIds.sendButton) {
            new PayRequest(activity, session, card, null).start(card.phone, "", "", "0");
        } else if (typed.length() == 0) {
            ImageLoader.showToast(activity, Strings.codeEmpty, 0);
        } else {
            new PayRequest(activity, session, card, Strings.progressMessage).start(card.phone, "", typed, "1");
        }
    }
}
