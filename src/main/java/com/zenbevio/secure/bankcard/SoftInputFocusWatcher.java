/*
 * After any edit, moves focus to the next field: the auth code when the expiry row is visible and
 * flag 6 is set, else cvv2 when that row is visible, else mobile. It then toggles the soft
 * keyboard with HIDE_NOT_ALWAYS as the hide flag.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenbevio.secure.util.TextWatcherAdapter;

class SoftInputFocusWatcher extends TextWatcherAdapter {

	final BankCardPage page;

	SoftInputFocusWatcher(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		if ((page.expiryRowLayout.getVisibility() == View.VISIBLE)
				&& (page.hasFlag(6))) {
			page.focusView(page.authCodeInput);
		} else {
			if (page.expiryRowLayout.getVisibility() == View.VISIBLE) {
				page.focusView(page.cvv2Input);
			} else {
				page.focusView(page.mobileInput);
			}
		}
		((InputMethodManager) page.activity.getSystemService("input_method"))
				.toggleSoftInput(0, 2);
	}

}
