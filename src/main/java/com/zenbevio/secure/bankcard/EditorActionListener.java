/*
 * Submits the card pay form from the keyboard's action key.
 */
package com.zenbevio.secure.bankcard;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // 6 is IME_ACTION_DONE: submit and consume the event.
        if (6 == i)
        {
            page.submit();
            return true;
        }
        // 5 is IME_ACTION_NEXT: submit, but return false so the default handling of the action
        // still runs.
        if (5 == i)
            page.submit();
        return false;
    }

    EditorActionListener(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
