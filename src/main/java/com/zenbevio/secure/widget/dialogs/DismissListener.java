package com.zenbevio.secure.widget.dialogs;

import android.content.DialogInterface;

/**
 * Backing out of the masked phone dialog closes it and stops its wait.
 */
class DismissListener implements DialogInterface.OnCancelListener {
    private final MaskedPhoneDialog dialog;

    DismissListener(MaskedPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        dialog.dismiss();
    }
}
