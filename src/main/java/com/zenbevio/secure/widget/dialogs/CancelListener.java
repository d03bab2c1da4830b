package com.zenbevio.secure.widget.dialogs;

import android.content.DialogInterface;

import com.zenbevio.secure.model.PayResult;

/**
 * Backing out of the saved-card dialog ends the payment as cancelled by the user.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    static final String CANCELLED = "{'ret_code':'1006','ret_msg':'用户中途取消支付操作'}";
    private final CardSelectDialog dialog;

    CancelListener(CardSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        dialog.dismiss();
        dialog.orderInfo.setPayResult(new PayResult(CANCELLED));
    }
}
