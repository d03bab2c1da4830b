/*
 * After any edit, moves focus to the next field and then toggles the soft keyboard. Focus goes to
 * verifyCodeEdit when the CVV row is visible and flag 6 is set, to cvvEdit when only the row is
 * visible, and otherwise to phoneEdit.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;
import android.view.inputmethod.InputMethodManager;

import com.zenbevio.secure.util.TextWatcherAdapter;

class FocusSwitchWatcher extends TextWatcherAdapter
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Visibility 0 is View.VISIBLE.
        if (page.cvvLayout.getVisibility() == 0 && page.hasFlag(6))
            page.focusView(page.verifyCodeEdit);
        else
        if (page.cvvLayout.getVisibility() == 0)
            page.focusView(page.cvvEdit);
        else
            page.focusView(page.phoneEdit);
        ((InputMethodManager)page.activity.getSystemService("input_method")).toggleSoftInput(0, 2);
    }

    FocusSwitchWatcher(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
