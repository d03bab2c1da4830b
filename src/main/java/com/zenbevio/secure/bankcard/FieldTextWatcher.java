/*
 * After each edit of the watched field, records the text and resets the page's trace start time.
 * When the auth code field is non-empty, it also posts message 2 so that ReplyHandler calls
 * updatePayEnabled.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.util.TextWatcherAdapter;

class FieldTextWatcher extends TextWatcherAdapter {

	final BankCardPage page;

	FieldTextWatcher(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		page.recordInput(paramEditable.toString());
		page.traceStartTime = System.currentTimeMillis();
		if (page.authCodeInput.getText().length() > 0)
			page.handler.obtainMessage(2).sendToTarget();

	}

}
