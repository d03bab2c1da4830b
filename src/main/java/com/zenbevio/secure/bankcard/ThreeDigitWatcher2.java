/*
 * When the field reaches exactly three characters, opens the date picker if page flag 6 is set and
 * otherwise moves focus to mobile. Every edit also posts message 1 so that ReplyHandler recomputes
 * submit enabling.
 */
package com.zenbevio.secure.bankcard;

import android.text.Editable;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.util.TextWatcherAdapter;

class ThreeDigitWatcher2 extends TextWatcherAdapter {

	final BankCardPage page;

	ThreeDigitWatcher2(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		if ((!ImageLoader.isEmpty(paramEditable.toString()))
				&& (paramEditable.length() == 3)) {
			if (page.hasFlag(6)) {
				page.showDatePicker();
			} else {
				page.focusView(page.mobileInput);
			}
		}
		page.handler.obtainMessage(1).sendToTarget();
	}

}
