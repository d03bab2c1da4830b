/*
 * Result-dialog button handler that dismisses the dialog, passes the stored JSON reply as a
 * PayResult to the page's payCallback when one is set, then finishes the page.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

import com.zenbevio.secure.model.PayResult;

import org.json.JSONObject;

class PayResultClick
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        com.zenbevio.secure.images.ImageLoader.dismissDialog(page.resultDialog);
        // Without a payCallback the page still closes, and no result is delivered.
        if (page.payCallback != null)
            page.payCallback.setPayResult(new PayResult(result.toString()));
        page.finishPage();
    }

    PayResultClick(CardPayPage page1, JSONObject jsonobject)
    {
        super();
        page = page1;
        result = jsonobject;
    }

    final CardPayPage page;
    final JSONObject result;
}
