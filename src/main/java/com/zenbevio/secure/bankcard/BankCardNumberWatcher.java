/*
 * Formats the mobile number field of a CardPayPage as the user types and moves focus once the
 * number is complete.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.util.TextWatcherAdapter;
import com.zenbevio.secure.util.InputFormatter;

class BankCardNumberWatcher extends TextWatcherAdapter
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        // The listener is removed while setText runs, because setText would otherwise call
        // afterTextChanged again and recurse; it is re-added afterwards.
        page.phoneEdit.removeTextChangedListener(this);
        InputFormatter.FormattedText state = new InputFormatter.FormattedText(editable.toString(), page.phoneEdit.getSelectionStart());
        InputFormatter.formatMobile(state);
        page.phoneEdit.setText(state.text);
        page.phoneEdit.setSelection(state.position);
        page.phoneEdit.addTextChangedListener(this);
        // At 13 characters, flag 5 sends focus to cvvEdit, else flag 1 to nameEdit, else to
        // verifyCodeEdit.
        if (!ImageLoader.isEmpty(editable.toString()) && editable.toString().length() == 13)
            if (page.hasFlag(5))
                page.focusView(page.cvvEdit);
            else
            if (page.hasFlag(1))
                page.focusView(page.nameEdit);
            else
                page.focusView(page.verifyCodeEdit);
        // Message 1 asks PayHandler to refresh the button state after every change.
        page.handler.obtainMessage(1).sendToTarget();
    }

    BankCardNumberWatcher(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
