package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The card pay dialog's button that asks for the SMS code.
 */
class SmsClickListener implements View.OnClickListener {
    private final CardPayDialog dialog;

    SmsClickListener(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.submitSms();
    }
}
