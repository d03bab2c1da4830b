package com.zenbevio.secure.widget.dialogs;

import android.view.View;

/**
 * The saved-card dialog's pay button: verifies the user as the card's verify type asks, then pays.
 */
class ConfirmListener implements View.OnClickListener {
    private final CardSelectDialog dialog;

    ConfirmListener(CardSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.startVerify();
    }
}
