/*
 * Bank list selection callback that shows the chosen bank through showBank with second argument 2;
 * BankQueryRequest passes 1 in its single-match case.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.widget.dialogs.BankListDialog;

class BankItemSelector implements BankListDialog.SelectListener {

	final BankCardPage page;

	BankItemSelector(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onSelected(BankItem paramBankItem) {
		this.page.showBank(paramBankItem, 2);
	}

}
