/*
 * Reformats the card number field on each edit with InputFormatter.formatCardNumber, puts the
 * cursor where the formatter says, then tells the page that the number changed.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.util.TextWatcherAdapter;
import com.zenbevio.secure.util.InputFormatter;

class CardNumberWatcher extends TextWatcherAdapter
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Detached during setText so the formatting write does not re-enter this watcher.
        page.cardNumberEdit.removeTextChangedListener(this);
        InputFormatter.FormattedText state = new InputFormatter.FormattedText(editable.toString(), page.cardNumberEdit.getSelectionStart());
        InputFormatter.formatCardNumber(state);
        page.cardNumberEdit.setText(state.text);
        page.cardNumberEdit.setSelection(state.position);
        page.cardNumberEdit.addTextChangedListener(this);
        page.onCardNumberChanged();
    }

    CardNumberWatcher(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
