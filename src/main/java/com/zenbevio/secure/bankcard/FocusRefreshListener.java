/*
 * Focus listener that calls showDatePicker on every focus change, both gaining and losing focus.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

class FocusRefreshListener implements View.OnFocusChangeListener {

	final BankCardPage page;

	FocusRefreshListener(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void onFocusChange(View paramView, boolean paramBoolean) {
		this.page.showDatePicker();
	}
}
