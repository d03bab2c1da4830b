package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The masked phone dialog's button that asks for a new code.
 */
class ResendButtonListener implements View.OnClickListener {
    private final MaskedPhoneDialog dialog;

    ResendButtonListener(MaskedPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.resendCode();
    }
}
