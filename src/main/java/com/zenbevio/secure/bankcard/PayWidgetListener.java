/*
 * Confirm listener for the dialog that AuthCodeRequest.onConfirm opens. Cancel sets the page's
 * bankSelectedFlag to "0". Confirm closes loading dialog 3, replaces any bankSelectDialog with a
 * new MaskedPhoneDialog of default type "1", shows it and sets the flag to "1".
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.widget.LoadingDialog;
import com.zenbevio.secure.widget.dialogs.DialogCallback;
import com.zenbevio.secure.widget.dialogs.MaskedPhoneDialog;

class PayWidgetListener
    implements DialogCallback.ConfirmListener
{

    PayWidgetListener(AuthCodeRequest authcoderequest)
    {
        task = authcoderequest;
    }

    @Override
    public void onCancel()
    {
        task.page.bankSelectedFlag = "0";
    }

    @Override
    public void onConfirmed()
    {
        LoadingDialog.getInstance(3).stop();
        // A still-showing earlier dialog is dismissed before the field is overwritten, so only one
        // stays on screen.
        if(task.page.bankSelectDialog != null && task.page.bankSelectDialog.isShowing())
            task.page.bankSelectDialog.dismiss();
        task.page.bankSelectDialog = new MaskedPhoneDialog(task.page.activity, task.session, task.bankCard, task.session.getBankSupport().mobileNo, "");
        task.page.bankSelectDialog.setDefaultType("1");
        task.page.bankSelectDialog.show();
        task.page.bankSelectedFlag = "1";
    }

    final AuthCodeRequest task;
}
