package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The phone verify dialog's OK button: sends the typed code.
 */
class ConfirmCallback implements View.OnClickListener {
    private final PhoneVerifyDialog dialog;

    ConfirmCallback(PhoneVerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.submitCode();
    }
}
