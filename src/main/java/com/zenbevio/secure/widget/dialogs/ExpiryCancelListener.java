package com.zenbevio.secure.widget.dialogs;

import android.app.Dialog;
import android.view.View;

/**
 * The expiry picker's cancel button.
 */
class ExpiryCancelListener implements View.OnClickListener {
    private final Dialog dialog;

    ExpiryCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
