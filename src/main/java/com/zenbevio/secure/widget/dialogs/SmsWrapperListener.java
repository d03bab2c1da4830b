package com.zenbevio.secure.widget.dialogs;

import com.zenbevio.secure.widget.LoadingDialog;

/**
 * The wait before the masked phone dialog's code button may ask again, shown on the button.
 */
class SmsWrapperListener implements LoadingDialog.ProgressListener {
    private final MaskedPhoneDialog dialog;

    SmsWrapperListener(MaskedPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisLeft) {
        DialogItemListener.tick(dialog.confirmButton, millisLeft);
    }

    @Override
    public void onFinish() {
        DialogItemListener.finish(dialog.confirmButton);
    }
}
