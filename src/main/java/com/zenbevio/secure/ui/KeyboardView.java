package com.zenbevio.secure.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.AuthCodeView;

/**
 * The card entry page (card number, bank, holder, CVV2, ID, expiry, mobile, SMS code), which tells
 * its listener when the soft keyboard comes up (2) or goes away (3) from its height changes.
 */
public class KeyboardView extends FrameLayout {

    public interface StateListener {
        void onStateChanged(int state);
    }

    public static final int STATE_INIT = 1;
    public static final int STATE_SHOWN = 2;
    public static final int STATE_HIDDEN = 3;

    private StateListener listener;

    public KeyboardView(Context context) {
        super(context);
        setId(ResIds.keyboardView);
        LinearLayout form = Views.column(context, View.NO_ID);
        LinearLayout header = Views.column(context, View.NO_ID);
        header.setPadding(Views.dp(context, 12), Views.dp(context, 8), Views.dp(context, 12), Views.dp(context, 8));
        header.addView(Views.text(context, ResIds.headerTitle, "", 16));
        header.addView(Views.text(context, ResIds.headerSubtitle, "", 20));
        form.addView(header);

        EditText cardNo = Views.number(context, ResIds.cardNoInput, Strings.cardNoLabel);
        form.addView(Views.labeled(context, View.NO_ID, Strings.cardNoLabel, cardNo, Views.icon(context, ResIds.cardHelpIcon)));
        form.addView(hidden(Views.text(context, ResIds.bankHintLayout, Strings.bankQuerying, 13)));
        LinearLayout bankInfo = hidden(Views.row(context, ResIds.bankInfoLayout));
        bankInfo.addView(Views.text(context, ResIds.bankNameView, "", 15));
        form.addView(bankInfo);
        TextView bankSelect = Views.text(context, ResIds.bankSelectView, Strings.selectBankHint, 15);
        bankSelect.setPadding(Views.dp(context, 12), 0, 0, 0);
        form.addView(bankSelect);
        LinearLayout links = Views.row(context, View.NO_ID);
        links.addView(Views.text(context, ResIds.cardTypeLabel, "", 13), Views.weighted());
        links.addView(link(context, ResIds.bankPickLink, ""));
        links.addView(link(context, ResIds.bankSupportLink, ""));
        form.addView(links);
        LinearLayout support = hidden(Views.row(context, ResIds.supportLayout));
        support.addView(Views.text(context, ResIds.feeHint, "", 13), Views.weighted());
        support.addView(Views.text(context, ResIds.limitHint, "", 13));
        form.addView(support);

        LinearLayout inputs = hidden(Views.column(context, ResIds.inputContainer));
        inputs.addView(hidden(Views.labeled(context, ResIds.nameRowLayout, Strings.nameLabel,
                Views.edit(context, ResIds.holderNameInput, Strings.nameLabel, InputType.TYPE_CLASS_TEXT),
                Views.icon(context, ResIds.nameHelpIcon))));
        inputs.addView(Views.column(context, ResIds.cvv2RowLayout));
        inputs.addView(hidden(Views.labeled(context, ResIds.idRowLayout, Strings.idNoLabel,
                Views.edit(context, ResIds.idNoInput, Strings.idNoLabel, InputType.TYPE_CLASS_TEXT),
                Views.icon(context, ResIds.idHelpIcon))));
        TextView expiry = Views.text(context, ResIds.expiryInput, "", 15);
        expiry.setFocusable(true);
        expiry.setFocusableInTouchMode(true);
        EditText cvv2 = Views.number(context, ResIds.cvv2Input, "CVV2");
        LinearLayout expiryRow = Views.labeled(context, ResIds.expiryRowLayout, Strings.expiryLabel, expiry,
                Views.icon(context, ResIds.expiryHelpIcon), Views.icon(context, ResIds.creditTimeIcon));
        expiryRow.addView(cvv2, Views.weighted());
        expiryRow.addView(Views.icon(context, ResIds.cvv2Icon));
        inputs.addView(hidden(expiryRow));
        inputs.addView(Views.labeled(context, ResIds.mobileRowLayout, Strings.mobileLabel,
                Views.edit(context, ResIds.mobileInput, Strings.mobileLabel, InputType.TYPE_CLASS_PHONE),
                Views.icon(context, ResIds.mobileHelpIcon)));
        inputs.addView(hidden(Views.text(context, ResIds.extraHintView, "", 13)));
        form.addView(inputs);

        LinearLayout buttons = hidden(Views.column(context, ResIds.buttonContainer));
        LinearLayout codeRow = Views.row(context, View.NO_ID);
        AuthCodeView code = new AuthCodeView(context);
        code.setId(ResIds.authCodeInput);
        code.setHint(Strings.codeLabel);
        codeRow.addView(code, Views.weighted());
        Button getCode = Views.button(context, ResIds.payButton, Strings.resendCode, false);
        getCode.setEnabled(false);
        codeRow.addView(getCode);
        buttons.addView(codeRow);
        Button pay = Views.button(context, ResIds.sendAuthCodeButton, Strings.payButton, true);
        pay.setEnabled(false);
        buttons.addView(pay);
        form.addView(buttons);
        form.addView(hidden(link(context, ResIds.helpHintLink, Strings.helpLink)));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(form);
        addView(Views.page(context, scroll));
        ((TextView) findViewById(ResIds.titleText)).setText(Strings.payTitle);
    }

    private static <T extends View> T hidden(T view) {
        view.setVisibility(View.GONE);
        return view;
    }

    private static TextView link(Context context, int id, String text) {
        TextView link = Views.text(context, id, text, 13);
        link.setTextColor(ImageLoader.getColor(context, "ll_stand_blue_color"));
        link.setPadding(Views.dp(context, 8), 0, 0, 0);
        return link;
    }

    public void setOnkbdStateListener(StateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && h != oldh) {
            listener.onStateChanged(oldh == 0 ? STATE_INIT : h < oldh ? STATE_SHOWN : STATE_HIDDEN);
        }
    }
}
