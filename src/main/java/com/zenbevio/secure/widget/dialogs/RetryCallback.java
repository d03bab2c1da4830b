package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The masked phone dialog's cancel button: closes it, so the user can start again.
 */
class RetryCallback implements View.OnClickListener {
    private final MaskedPhoneDialog dialog;

    RetryCallback(MaskedPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
