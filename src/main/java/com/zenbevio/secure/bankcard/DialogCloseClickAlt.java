/*
 * Click handler whose only action is to dismiss the CardPayPage's tip dialog through
 * ImageLoader.dismissDialog.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

class DialogCloseClickAlt
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        com.zenbevio.secure.images.ImageLoader.dismissDialog(page.tipDialog);
    }

    DialogCloseClickAlt(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
