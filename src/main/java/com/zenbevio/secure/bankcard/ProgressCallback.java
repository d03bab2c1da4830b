/*
 * Countdown listener for the send-code button. Each tick disables payButton and shows the
 * remaining whole seconds, so 59500 ms shows 59. On finish, updateSubmitEnabled recomputes the
 * enabled state and the send-code label is restored.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.LoadingDialog;

import java.util.Locale;

class ProgressCallback implements LoadingDialog.ProgressListener {

	final BankCardPage page;

	ProgressCallback(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onFinish() {
		this.page.updateSubmitEnabled();
		this.page.payButton.setText(Strings.resendCode);
	}

	@Override
	public void onTick(long paramLong) {
		this.page.payButton.setEnabled(false);
		Locale defaltLocale = Locale.getDefault();
		String str = String.format(defaltLocale, Strings.resendCountdown,
				Long.valueOf(paramLong / 1000L));
		this.page.payButton.setText(str);
	}
}
