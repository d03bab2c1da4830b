package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The card pay dialog's pay button.
 */
class CardPayListener implements View.OnClickListener {
    private final CardPayDialog dialog;

    CardPayListener(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.submitPayment();
    }
}
