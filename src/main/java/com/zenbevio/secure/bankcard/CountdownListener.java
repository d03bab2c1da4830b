/*
 * Drives the send-code button during a countdown. Each tick disables the button and shows the
 * remaining whole seconds; on finish the button state and the resend label are restored.
 */
package com.zenbevio.secure.bankcard;

import java.util.Locale;

class CountdownListener
    implements com.zenbevio.secure.widget.LoadingDialog.ProgressListener
{

    @Override
    public void onTick(long l)
    {
        page.sendCodeButton.setEnabled(false);
        // l is in milliseconds and integer division truncates, so 4999 ms shows 4.
        page.sendCodeButton.setText(String.format(Locale.getDefault(), com.zenbevio.secure.layout.res.Strings.resendCountdown, new Object[] {
            Long.valueOf(l / 1000L)
        }));
    }

    @Override
    public void onFinish()
    {
        page.refreshButtonState();
        page.sendCodeButton.setText(com.zenbevio.secure.layout.res.Strings.resendCode);
    }

    CountdownListener(CardPayPage page1)
    {
        super();
        page = page1;
    }

    final CardPayPage page;
}
