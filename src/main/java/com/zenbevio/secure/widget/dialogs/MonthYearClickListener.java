package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * The expiry picker's arrows: step the month or the year.
 */
class MonthYearClickListener implements View.OnClickListener {
    private final Context context;
    private final TextView monthText;
    private final TextView yearText;

    MonthYearClickListener(Context context, TextView monthText, TextView yearText) {
        this.context = context;
        this.monthText = monthText;
        this.yearText = yearText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResIds.monthUp) {
            ExpiryDatePicker.incrementMonth(context, monthText);
        } else if (v.getId() == ResIds.monthDown) {
            ExpiryDatePicker.decrementMonth(context, monthText);
        } else if (v.getId() == ResIds.yearUp) {
            ExpiryDatePicker.incrementYear(context, yearText);
        } else if (v.getId() == ResIds.yearDown) {
            ExpiryDatePicker.decrementYear(context, yearText);
        }
    }
}
