/*
 * After each edit, any edit flagged by the page's fieldFilled is not recorded, and the flag is
 * cleared for the next one. Every edit then posts message 1 so that ReplyHandler recomputes submit
 * enabling.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.util.TextWatcherAdapter;

class AutoFillTextWatcher extends TextWatcherAdapter {

	final BankCardPage page;

	AutoFillTextWatcher(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		if (page.fieldFilled) {
			page.fieldFilled = false;
		} else {
			page.recordInput(paramEditable.toString());
			page.traceStartTime = System.currentTimeMillis();
		}
		page.handler.obtainMessage(1).sendToTarget();
	}
}
