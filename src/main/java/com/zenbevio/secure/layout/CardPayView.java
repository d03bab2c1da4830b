package com.zenbevio.secure.layout;

import android.content.Context;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * Body of the direct card payment dialog: the saved-card rows, then the SMS code rows.
 */
public class CardPayView extends CardSelectView {
    public CardPayView(Context context) {
        super(context);
        addView(Views.text(context, ResIds.phoneText, "", 14));
        SmsCodeView.addCodeRow(this);
    }
}
