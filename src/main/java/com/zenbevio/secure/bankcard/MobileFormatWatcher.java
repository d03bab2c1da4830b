/*
 * Formats the mobile field on each edit and records the text with a fresh trace start time. At
 * exactly 13 characters it moves focus to cvv2, the holder name or the auth code, checking page
 * flags 5 and then 1. Every edit ends by posting message 1 for submit enabling.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.util.InputFormatter;
import com.zenbevio.secure.util.TextWatcherAdapter;

class MobileFormatWatcher extends TextWatcherAdapter {

	final BankCardPage page;

	MobileFormatWatcher(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		// Removed during setText so that the reformatting does not call this watcher again and
		// loop; it is added back before the focus step.
		page.mobileInput.removeTextChangedListener(this);
		page.recordInput(paramEditable.toString());
		page.traceStartTime = System.currentTimeMillis();
		InputFormatter.FormattedText formattedText = new InputFormatter.FormattedText(
				paramEditable.toString(), page.mobileInput.getSelectionStart());
		InputFormatter.formatMobile(formattedText);
		page.mobileInput.setText(formattedText.text);
		page.mobileInput.setSelection(formattedText.position);
		page.mobileInput.addTextChangedListener(this);
		// Only exactly 13 characters move focus, so a shorter or longer value leaves focus where
		// it is.
		if ((!ImageLoader.isEmpty(paramEditable.toString()))
				&& (paramEditable.length() == 13)) {
			if (page.hasFlag(5)) {
				page.focusView(page.cvv2Input);
			} else if (page.hasFlag(1)) {
				page.focusView(page.holderNameInput);
			} else {
				page.focusView(page.authCodeInput);
			}
		}
		page.handler.obtainMessage(1).sendToTarget();
	}
}
