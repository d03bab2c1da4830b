/*
 * Click handler that shows the page's alertDialog through ImageLoader.showDialog. The hint and
 * notice listeners show this same dialog instance.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

import com.zenbevio.secure.images.ImageLoader;

class TipClickListener implements View.OnClickListener {
	final BankCardPage page;

	TipClickListener(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onClick(View paramView) {
		ImageLoader.showDialog(this.page.alertDialog);
	}

}
