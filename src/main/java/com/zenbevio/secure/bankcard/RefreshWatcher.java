/*
 * Posts message 1 to the page's handler after each edit, so PayHandler refreshes the button state.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.util.TextWatcherAdapter;

class RefreshWatcher extends TextWatcherAdapter
{

    @Override
    public void afterTextChanged(Editable editable)
    {
        page.handler.obtainMessage(1).sendToTarget();
    }

    RefreshWatcher(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
