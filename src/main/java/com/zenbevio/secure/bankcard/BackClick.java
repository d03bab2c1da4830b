package com.zenbevio.secure.bankcard;

import android.view.View;

class BackClick
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        com.zenbevio.secure.images.ImageLoader.dismiss(page.resultDialog);
        page.host.close();
    }

    BackClick(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
