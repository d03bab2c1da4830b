/*
 * Formats a picked year i and month j as a two-digit month plus year and writes it into the page's
 * expiry text.
 */
package com.zenbevio.secure.bankcard;

import java.util.Locale;

class DatePickListener
    implements com.zenbevio.secure.widget.dialogs.ExpiryDatePicker.DateSelectListener
{

    @Override
    public void onDateSelected(int i, int j)
    {
        // Months below 10 get a leading zero, so 3 becomes "03".
        String month = (new StringBuilder()).append(j < 10 ? "0" : "").append(j).toString();
        String year = (new StringBuilder()).append("").append(i).toString();
        // Calendar field 2 is MONTH, which is zero-based, hence the +1; field 1 is YEAR.
        String currentMonth = (new StringBuilder()).append(page.calendar.get(2) + 1 < 10 ? "0" : "").append(page.calendar.get(2) + 1).toString();
        // Joining the year and the two-digit month gives comparable numbers: picking 2024 and 3
        // gives 202403, which is below a current 202405 and is replaced.
        String currentYearMonth = (new StringBuilder()).append(page.calendar.get(1)).append(currentMonth).toString();
        // A date before the current month is replaced by the current month
        if (Integer.parseInt((new StringBuilder()).append(year).append(month).toString()) < Integer.parseInt(currentYearMonth))
        {
            // Arguments are the month and then the year, the same order as in the else branch.
            page.expiryText.setText(String.format(Locale.getDefault(), com.zenbevio.secure.layout.res.Strings.expiryDateFormat, new Object[] {
                currentMonth, Integer.valueOf(page.calendar.get(1))
            }));
            return;
        } else
        {
            page.expiryText.setText(String.format(Locale.getDefault(), com.zenbevio.secure.layout.res.Strings.expiryDateFormat, new Object[] {
                month, year
            }));
            return;
        }
    }

    DatePickListener(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
