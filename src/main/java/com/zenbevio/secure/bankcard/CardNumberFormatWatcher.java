/*
 * Reformats the card number field on every edit, keeping the cursor where InputFormatter puts it.
 * It then calls onCardNoSettled so the page can act on the settled number.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.util.InputFormatter;
import com.zenbevio.secure.util.TextWatcherAdapter;

class CardNumberFormatWatcher extends TextWatcherAdapter {

	final BankCardPage page;

	CardNumberFormatWatcher(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		// The watcher is removed while setText runs, because setText would otherwise call this
		// method again and loop; it is added back afterwards.
		page.cardNoInput.removeTextChangedListener(this);
		page.recordInput(paramEditable.toString());
		page.traceStartTime = System.currentTimeMillis();
		InputFormatter.FormattedText localFormattedText = new InputFormatter.FormattedText(
				paramEditable.toString(), page.cardNoInput.getSelectionStart());
		InputFormatter.formatCardNumber(localFormattedText);
		page.cardNoInput.setText(localFormattedText.text);
		page.cardNoInput.setSelection(localFormattedText.position);
		page.cardNoInput.addTextChangedListener(this);
		page.onCardNoSettled();
	}

}
