package com.zenbevio.secure.widget.dialogs;

import android.content.DialogInterface;

import com.zenbevio.secure.model.PayResult;

/**
 * Backing out of the pattern prompt: without a pattern the saved card cannot pay, so the payment
 * ends as cancelled by the user.
 */
class PatternCancelListener implements DialogInterface.OnCancelListener {
    private final PatternSetDialog dialog;

    PatternCancelListener(PatternSetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        dialog.orderInfo.setPayResult(new PayResult(CancelListener.CANCELLED));
    }
}
