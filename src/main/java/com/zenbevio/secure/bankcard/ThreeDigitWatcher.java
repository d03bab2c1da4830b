/*
 * Once the field holds 3 characters, runs the input check when flag 6 is set, or moves focus to
 * phoneEdit otherwise. Every edit then posts message 1 so the button state is refreshed.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.util.TextWatcherAdapter;

class ThreeDigitWatcher extends TextWatcherAdapter
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        if (!ImageLoader.isEmpty(editable.toString()) && editable.toString().length() == 3)
            if (page.hasFlag(6))
                page.checkInput();
            else
                page.focusView(page.phoneEdit);
        page.handler.obtainMessage(1).sendToTarget();
    }

    ThreeDigitWatcher(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
