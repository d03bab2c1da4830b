package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The phone verify dialog's close button: closes it, so the user can start again.
 */
class RetryClickListener implements View.OnClickListener {
    private final PhoneVerifyDialog dialog;

    RetryClickListener(PhoneVerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
