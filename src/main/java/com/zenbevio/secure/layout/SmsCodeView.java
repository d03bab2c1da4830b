package com.zenbevio.secure.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.AuthCodeView;

/**
 * Body of an SMS code dialog: where the code went (phoneText), the code (codeInput) and the
 * button that asks for it (sendButton).
 */
public class SmsCodeView extends LinearLayout {
    public SmsCodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(Views.text(context, ResIds.phoneText, "", 14));
        addCodeRow(this);
    }

    static void addCodeRow(LinearLayout parent) {
        Context context = parent.getContext();
        AuthCodeView code = new AuthCodeView(context);
        code.setId(ResIds.codeInput);
        code.setHint(Strings.codeLabel);
        LinearLayout row = Views.row(context, NO_ID);
        row.addView(code, Views.weighted());
        row.addView(Views.button(context, ResIds.sendButton, Strings.resendCode, false));
        parent.addView(row);
    }
}
