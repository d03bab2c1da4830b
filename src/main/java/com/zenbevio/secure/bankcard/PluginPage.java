package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.images.BankSupportCache;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PayConfig;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.BaseRequestTask;
import com.zenbevio.secure.widget.dialogs.CardSelectDialog;
import com.zenbevio.secure.widget.dialogs.DialogCallback;
import com.zenbevio.secure.widget.dialogs.MaskedPhoneDialog;
import com.zenbevio.secure.widget.dialogs.PatternSetDialog;

import org.json.JSONObject;

/**
 * The plug-in's entry page, opened by PayService for an order: asks the pay server for the
 * order's settings (init), then goes on by them: a card to add (sign mode), the saved card the
 * order names (no_agree), a choice of the user's saved cards (behind a pattern for verify types
 * 2 and 5), or the card page.
 */
public class PluginPage extends SimplePage {
    DialogCallback confirmDialog;
    MaskedPhoneDialog phoneDialog;
    String confirmState = "0";
    private PaymentSession session;

    @Override
    public void onCreate(Bundle bundle) {
        TextView loading = Views.text(activity, View.NO_ID, Strings.loading, 15);
        loading.setGravity(Gravity.CENTER);
        setContent(Views.page(activity, loading));
        setTitle(Strings.payTitle);
        session = PaySessionRegistry.get(activity.callingPid);
        if (session == null) {
            finishPage();
            return;
        }
        session.setConfig(PayConfig.load(activity));
        new BaseRequestTask(activity, session, null) {
            @Override
            protected String action() {
                return "init";
            }

            @Override
            protected void putParams(JSONObject request) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                onConfig(BankConfig.parse(activity, session.getOrderInfo(), json));
            }

            @Override
            public void onFailure(JSONObject json, String code, String message) {
                session.setPayResult(new PayResult(json.toString()));
            }
        }.start();
    }

    final void onConfig(BankConfig config) {
        session.setBankSupport(config);
        OrderInfo order = session.getOrderInfo();
        if (order.signMode) {
            open("SignCard");
        } else if (!ImageLoader.isEmpty(order.noAgree)) {
            BankCard card = new BankCard();
            card.agreementNo = order.noAgree;
            for (BankCard saved : config.cards) {
                if (order.noAgree.equals(saved.agreementNo)) {
                    card = saved;
                }
            }
            new CardPayCallback(this, activity, session, card, Strings.progressMessage, false, card)
                    .start(config.mobileNo, "", "", "0");
        } else if (BankSupportCache.hasUnsupportedCard(config, config.cards)) {
            if (("2".equals(config.verifyType) || "5".equals(config.verifyType)) && !PatternLockPage.hasPattern(activity)) {
                new PatternSetDialog(activity, session).show();
            } else {
                new CardSelectDialog(activity, session).show();
            }
        } else {
            open("PayMain");
        }
    }

    private void open(String page) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("activity_proxy", page);
        startPage(intent);
        finishPage();
    }

    /** Leaving here leaves the payment: BaseActivity asks first. */
    @Override
    public void goBack() {
        activity.showExitDialog();
    }
}
