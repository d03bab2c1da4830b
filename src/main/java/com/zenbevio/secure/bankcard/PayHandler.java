/*
 * Message dispatcher for CardPayPage: what 1 refreshes the button state, what 2 refreshes the
 * layout, and any other code is ignored. The no-argument Handler constructor binds it to the
 * looper of the thread that creates it.
 */
package com.zenbevio.secure.bankcard;

import android.os.Handler;
import android.os.Message;

class PayHandler extends Handler
{

    PayHandler(CardPayPage page1)
    {
        super();
        page = page1;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            return;

        case 1:
            page.refreshButtonState();
            return;

        case 2:
            page.refreshLayout();
            break;
        }
    }

    final CardPayPage page;
}
