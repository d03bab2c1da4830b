package com.zenbevio.secure.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenbevio.secure.layout.ExpiryPickerView;
import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.SecondaryButtonStyle;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;

import java.util.Locale;

/**
 * The helper class of creating an expiry-date dialog.
 */
public class ExpiryDatePicker {
    /**
     * Builds, shows and returns the expiry picker. The defaults are shown as given and are not
     * forced into 2013–2099; a year outside that range only wraps once the arrows step it onto a
     * bound.
     */
    public static Dialog showExpiryPicker(final Context context, final int defaultYear,
                                          final int defaultMonth, final DateSelectListener callback) {
        final SecureDialog dialog = new SecureDialog(context);
        final ExpiryPickerView picker = new ExpiryPickerView(context);
        final TextView monthText = (TextView) picker.findViewById(ResIds.monthText);
        final TextView yearText = (TextView) picker.findViewById(ResIds.yearText);
        // Both setters run before the click listener is attached, so the step methods always find
        // an Integer tag.
        setYear(context, yearText, defaultYear);
        setMonth(context, monthText, defaultMonth);
        final MonthYearClickListener clickListener = new MonthYearClickListener(context, monthText, yearText);
        picker.findViewById(ResIds.monthUp).setOnClickListener(clickListener);
        picker.findViewById(ResIds.monthDown).setOnClickListener(clickListener);
        picker.findViewById(ResIds.yearUp).setOnClickListener(clickListener);
        picker.findViewById(ResIds.yearDown).setOnClickListener(clickListener);

        dialog.addButton(new ExpiryCancelListener(dialog), Strings.cancel, new SecondaryButtonStyle(context));
        dialog.addButton(new ExpiryOkListener(callback, yearText, monthText, dialog), Strings.ok,
                new PrimaryButtonStyle(context));
        dialog.showButtonBar();
        dialog.setTitleText(Strings.expiryTitle);
        dialog.setBody(picker);
        dialog.show();
        return dialog;
    }

    private static void setMonth(final Context context, final TextView textView,
                                 final int month) {
        // The tag holds the numeric month that the step methods read back, so text and tag must
        // always be set together.
        textView.setText(String.format(Locale.getDefault(), Strings.monthFormat, month));
        textView.setTag(Integer.valueOf(month));
    }

    private static void setYear(final Context context, final TextView textView,
                                final int year) {
        textView.setText(year + "");
        textView.setTag(Integer.valueOf(year));
    }

    static void incrementMonth(final Context context, final TextView textView) {
        final Integer month = (Integer) textView.getTag();
        // Wraps 12 to 1; every other month steps by one.
        setMonth(context, textView, 12 == month ? 1 : month + 1);
    }

    static void decrementMonth(final Context context, final TextView textView) {
        final Integer month = (Integer) textView.getTag();
        // Wraps 1 to 12; every other month steps by one.
        setMonth(context, textView, 1 == month ? 12 : month - 1);
    }

    static void incrementYear(final Context context, final TextView textView) {
        final Integer year = (Integer) textView.getTag();
        // Wraps 2099 to 2013. A year above 2099 keeps counting up and never wraps.
        setYear(context, textView, 2099 == year ? 2013 : year + 1);
    }

    static void decrementYear(final Context context, final TextView textView) {
        final Integer year = (Integer) textView.getTag();
        // Wraps 2013 to 2099. A year below 2013 keeps counting down and never wraps.
        setYear(context, textView, 2013 == year ? 2099 : year - 1);
    }

    public interface DateSelectListener {
        void onDateSelected(int month, int year);
    }
}
