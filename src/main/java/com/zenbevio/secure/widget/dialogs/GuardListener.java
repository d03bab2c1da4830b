package com.zenbevio.secure.widget.dialogs;

import com.zenbevio.secure.widget.LoadingDialog;

/**
 * The wait before the phone verify dialog's code button may ask again, shown on the button.
 */
class GuardListener implements LoadingDialog.ProgressListener {
    private final PhoneVerifyDialog dialog;

    GuardListener(PhoneVerifyDialog dialog) {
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
