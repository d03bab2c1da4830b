/*
 * Editor action listener that runs matchBankByCardNo for IME_ACTION_DONE (6) and IME_ACTION_NEXT
 * (5). Only Done is reported as handled, so for Next the system still moves focus.
 */
package com.zenbevio.secure.bankcard;

import android.view.KeyEvent;
import android.widget.TextView;

class ImeActionListener implements TextView.OnEditorActionListener {

	final BankCardPage page;

	ImeActionListener(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public boolean onEditorAction(TextView paramTextView, int paramInt,
			KeyEvent paramKeyEvent) {
		if (6 == paramInt) {
			this.page.matchBankByCardNo();
			return true;
		}
		if (5 == paramInt) {
			this.page.matchBankByCardNo();
		}
		return false;
	}

}
