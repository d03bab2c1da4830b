package com.zenbevio.secure.widget.dialogs;

import android.widget.Button;

import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.LoadingDialog;

import java.util.Locale;

/**
 * The wait before the card pay dialog's code button may ask again, shown on the button.
 */
class DialogItemListener implements LoadingDialog.ProgressListener {
    private final CardPayDialog dialog;

    DialogItemListener(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    static void tick(Button button, long millisLeft) {
        button.setEnabled(false);
        button.setText(String.format(Locale.getDefault(), Strings.resendCountdown, millisLeft / 1000));
    }

    static void finish(Button button) {
        button.setEnabled(true);
        button.setText(Strings.resendCode);
    }

    @Override
    public void onTick(long millisLeft) {
        tick(dialog.confirmButton, millisLeft);
    }

    @Override
    public void onFinish() {
        finish(dialog.confirmButton);
    }
}
