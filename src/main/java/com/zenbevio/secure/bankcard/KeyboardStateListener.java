/*
 * Keyboard state callback that starts bank matching for the card number on state 3. It does so
 * only while the card number field has focus and the page is not being left; other states do
 * nothing.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.ui.KeyboardView;

class KeyboardStateListener implements KeyboardView.StateListener {

	final BankCardPage page;

	KeyboardStateListener(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onStateChanged(int paramInt) {
		switch (paramInt) {
		case 1:
		case 2:
			return;
		case 3:
			if ((page.leavingPage) || (!page.cardNoFocused))
				return;
			page.matchBankByCardNo();
			return;
		}
	}

}
