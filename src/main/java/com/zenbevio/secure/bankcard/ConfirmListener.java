/*
 * Handles the two buttons of the confirm dialog opened by CardPayCallback.onConfirm, recording the
 * choice in the PluginPage's confirmState as "0" for cancel or "1" for confirm.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.widget.LoadingDialog;
import com.zenbevio.secure.widget.dialogs.DialogCallback;
import com.zenbevio.secure.widget.dialogs.MaskedPhoneDialog;

class ConfirmListener implements DialogCallback.ConfirmListener
{
    ConfirmListener(CardPayCallback cardpaycallback)
    {
    	callback = cardpaycallback;
    }

    @Override
    public void onCancel()
    {
    	callback.outerPage.confirmState = "0";
    }

    @Override
    public void onConfirmed()
    {
    	// On confirm the loading indicator is stopped and a phone dialog opens with default type
    	// "1"; confirmState is set only after it is shown.
    	LoadingDialog.getInstance(3).stop(); 

    	
    	callback.outerPage.phoneDialog = new MaskedPhoneDialog(callback.outerPage.activity, callback.session, callback.card, callback.session.getBankSupport().mobileNo,"");
    	callback.outerPage.phoneDialog.setDefaultType("1");
    	callback.outerPage.phoneDialog.show();
    	
    	callback.outerPage.confirmState = "1";
    }

    final private CardPayCallback callback;
}
