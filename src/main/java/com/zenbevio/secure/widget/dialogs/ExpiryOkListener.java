package com.zenbevio.secure.widget.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * The expiry picker's OK button: hands the year and month shown to the callback.
 */
class ExpiryOkListener implements View.OnClickListener {
    private final ExpiryDatePicker.DateSelectListener callback;
    private final TextView yearText;
    private final TextView monthText;
    private final Dialog dialog;

    ExpiryOkListener(ExpiryDatePicker.DateSelectListener callback, TextView yearText, TextView monthText, Dialog dialog) {
        this.callback = callback;
        this.yearText = yearText;
        this.monthText = monthText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        callback.onDateSelected((Integer) yearText.getTag(), (Integer) monthText.getTag());
    }
}
