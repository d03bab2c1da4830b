package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.images.SimpleTextWatcher;
import com.zenbevio.secure.images.TextFormatter;

class CardNumberWatcher extends SimpleTextWatcher
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        page.cardNumberEdit.removeTextChangedListener(this);
        TextFormatter.TextState state = new TextFormatter.TextState(editable.toString(), page.cardNumberEdit.getSelectionStart());
        TextFormatter.formatCardNumber(state);
        page.cardNumberEdit.setText(state.text);
        page.cardNumberEdit.setSelection(state.cursor);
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
