/*
 * Normalises the ID number field and moves focus on once it holds 18 characters.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.util.TextWatcherAdapter;
import com.zenbevio.secure.util.InputFormatter;

class IdCardWatcher extends TextWatcherAdapter
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        // state holds the text as it was before the rewrites below, so every later check uses that
        // text and cursor.
        InputFormatter.FormattedText state = new InputFormatter.FormattedText(editable.toString(), page.idCardEdit.getSelectionStart());
        // "x" is only allowed as the last of 18 characters
        if (!ImageLoader.isEmpty(state.text) && state.text.contains("x") && state.text.length() < 18)
        {
            page.idCardEdit.setText(state.text.replaceAll("x", ""));
            // Puts the cursor one before the old length, which is the end of the text when a
            // single x was removed.
            page.idCardEdit.setSelection(state.text.length() - 1);
        }
        if (!ImageLoader.isEmpty(state.text) && state.text.contains("X") && state.text.length() == 18)
        {
            // An uppercase X in a complete 18-character value is lowered to x, and the cursor
            // keeps its old position.
            page.idCardEdit.setText(state.text.replace("X", "x"));
            page.idCardEdit.setSelection(state.position);
        }
        // Focus moves only while this field has focus. Expiry is tried first, then CVV, each only
        // when visible and flag 6 is not set; otherwise focus goes to the phone field.
        if (page.idCardEdit.isFocused() && !ImageLoader.isEmpty(state.text) && state.text.length() == 18)
            if (page.expiryLayout.getVisibility() == 0 && !page.hasFlag(6))
                page.focusView(page.expiryText);
            else
            if (page.cvvLayout.getVisibility() == 0 && !page.hasFlag(6))
                page.focusView(page.cvvEdit);
            else
                page.focusView(page.phoneEdit);
        // The button state is refreshed after every change.
        page.handler.obtainMessage(1).sendToTarget();
    }

    IdCardWatcher(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
