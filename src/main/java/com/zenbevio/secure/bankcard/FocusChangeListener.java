/*
 * Re-runs the page's input check whenever a view using this listener gains or loses focus.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

class FocusChangeListener
    implements android.view.View.OnFocusChangeListener
{

    @Override
    public void onFocusChange(View view, boolean flag)
    {
        page.checkInput();
    }

    FocusChangeListener(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
