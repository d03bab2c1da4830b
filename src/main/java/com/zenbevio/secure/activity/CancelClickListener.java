/*
 * Handles the cancel button of the exit dialog. It closes the activity's current dialog and, when
 * a session was given, stores on it a PayResult built from a JSON-style string holding a return
 * code and message.
 */
package com.zenbevio.secure.activity;

import android.view.View;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;

class CancelClickListener implements android.view.View.OnClickListener
{

    CancelClickListener(BaseActivity baseactivity, PaymentSession paymentSession)
    {
        activity = baseactivity;
        session = paymentSession;
    }

    @Override
    public void onClick(View view)
    {
    	ImageLoader.dismissDialog(activity.loadingDialog);
    	if(session!=null)
    		session.setPayResult(new PayResult("{'ret_code':'1006','ret_msg':'用户中途取消支付操作'}"));
    }

    final BaseActivity activity;
    final PaymentSession session;
}
