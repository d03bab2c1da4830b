/*
 * Click handler that shows the page's shared alertDialog through ImageLoader.showDialog.
 * TipClickListener and NoticeClickListener do the same.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

import com.zenbevio.secure.images.ImageLoader;

class HintClickListener implements View.OnClickListener {

	final BankCardPage page;

	HintClickListener(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onClick(View paramView) {
		ImageLoader.showDialog(this.page.alertDialog);
	}

}
