package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The masked phone dialog's OK button: sends the typed code.
 */
class TimeoutCallback implements View.OnClickListener {
    private final MaskedPhoneDialog dialog;

    TimeoutCallback(MaskedPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.submitCode();
    }
}
