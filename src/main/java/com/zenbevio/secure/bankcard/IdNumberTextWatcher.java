/*
 * Watches the ID number field. It records edits unless fieldFilled flags them, cleans the letter
 * x, moves focus on once the focused field holds 18 characters, and posts message 1 for submit
 * enabling. The focus target depends on which rows are visible and on page flag 6.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;
import android.view.View;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.util.InputFormatter;
import com.zenbevio.secure.util.TextWatcherAdapter;

class IdNumberTextWatcher extends TextWatcherAdapter {

	final BankCardPage page;

	IdNumberTextWatcher(BankCardPage paramBankCard) {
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
		// The FormattedText only holds the text and the cursor here; no formatting is applied to
		// it.
		InputFormatter.FormattedText formattedText = new InputFormatter.FormattedText(
				paramEditable.toString(), 
				page.idNoInput.getSelectionStart());
		// A lowercase x before all 18 characters are entered is removed, so "11x" becomes "11",
		// and the cursor goes one before the old length. This watcher stays attached, so setText
		// calls afterTextChanged again with the new text.
		if ((!ImageLoader.isEmpty(formattedText.text))
				&& (formattedText.text.contains("x"))
				&& (formattedText.text.length() < 18)) {
			page.idNoInput.setText(formattedText.text.replaceAll("x", ""));
			page.idNoInput.setSelection(formattedText.text.length() - 1);
		}
		// At exactly 18 characters an uppercase X is lowered to x and the cursor stays at its old
		// position.
		if ((!ImageLoader.isEmpty(formattedText.text))
				&& (formattedText.text.contains("X"))
				&& (formattedText.text.length() == 18)) {
			page.idNoInput.setText(formattedText.text.replace("X", "x"));
			page.idNoInput.setSelection(formattedText.position);
		}
		if ((page.idNoInput.isFocused())
				&& (!ImageLoader.isEmpty(formattedText.text))
				&& (formattedText.text.length() == 18)) {
			if ((page.expiryRowLayout.getVisibility() == View.VISIBLE)
					&& (!page.hasFlag(6))) {
				page.focusView(page.expiryInput);
			} else if ((page.expiryRowLayout.getVisibility() == View.VISIBLE)
					&& (!page.hasFlag(6))) {
				page.focusView(page.cvv2Input);
			} else {
				page.focusView(page.mobileInput);
			}
		}
		page.handler.obtainMessage(1).sendToTarget();
	}

}
