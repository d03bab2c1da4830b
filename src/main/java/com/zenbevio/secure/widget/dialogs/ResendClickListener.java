package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The phone verify dialog's button that asks for a new code.
 */
class ResendClickListener implements View.OnClickListener {
    private final PhoneVerifyDialog dialog;

    ResendClickListener(PhoneVerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.resendCode();
    }
}
