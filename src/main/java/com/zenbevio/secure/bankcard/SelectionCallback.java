/*
 * List dialog callback that needs at least two elements: the first is stored as the page's
 * bankType, and the second is shown in feeHint.
 */
package com.zenbevio.secure.bankcard;

import com.zenbevio.secure.widget.dialogs.ListDialog;

class SelectionCallback implements ListDialog.ItemSelectListener {

	final BankCardPage page;

	SelectionCallback(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onItemSelected(String[] paramArrayOfString) {
		this.page.bankType = paramArrayOfString[0];
		this.page.feeHint.setText(paramArrayOfString[1]);
	}

}
