package com.zenbevio.secure.widget.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.zenbevio.secure.model.PayResult;

/**
 * Closing the card pay dialog (its header button, or backing out) ends the payment as cancelled
 * by the user.
 */
class PayCancelListener implements View.OnClickListener, DialogInterface.OnCancelListener {
    private final CardPayDialog dialog;

    PayCancelListener(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.orderInfo.setPayResult(new PayResult(CancelListener.CANCELLED));
    }

    @Override
    public void onCancel(DialogInterface d) {
        onClick(null);
    }
}
