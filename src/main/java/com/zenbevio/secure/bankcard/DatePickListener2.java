/*
 * Writes a picked expiry date into expiryInput. The month is zero-padded, and year and month are
 * compared as one year-then-month number against the page calendar's current month.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.dialogs.ExpiryDatePicker;

import java.util.Calendar;
import java.util.Locale;

class DatePickListener2 implements ExpiryDatePicker.DateSelectListener {

	final BankCardPage page;

	DatePickListener2(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void onDateSelected(int paramInt1, int paramInt2) {
		String str1;
		// Pads a one-digit month, so 3 becomes "03" and the picked pair compares as the year
		// digits followed by 03.
		if (paramInt2 < 10) {
			str1 = "0" + paramInt2;
		} else {
			str1 = "" + paramInt2;
		}

		String str2 = "" + paramInt1;

		String str3;
		if (page.calendar.get(Calendar.MONTH) + 1 < 10) {
			str3 = "0" + (page.calendar.get(Calendar.MONTH) + 1);
		} else {
			str3 = "" + (page.calendar.get(Calendar.MONTH) + 1);
		}
		String str4 = page.calendar.get(Calendar.YEAR) + str3;
		// A date before the current month falls back to the current month and year.
		if (Integer.parseInt(str2 + str1) < Integer.parseInt(str4)) {
			// The fallback passes the month first and the year second, the same order as the
			// normal branch.
			page.expiryInput.setText(String.format(Locale.getDefault(),
					Strings.expiryDateFormat, str3,
					Integer.valueOf(page.calendar.get(Calendar.YEAR))));
		} else {
			page.expiryInput.setText(String.format(Locale.getDefault(),
					Strings.expiryDateFormat, str1, str2));
		}
	}
	
}
