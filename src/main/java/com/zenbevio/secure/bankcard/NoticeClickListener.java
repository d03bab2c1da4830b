/*
 * Click handler that shows the page's alertDialog through ImageLoader.showDialog, so whatever the
 * page last put into that dialog is what appears.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

import com.zenbevio.secure.images.ImageLoader;

class NoticeClickListener implements View.OnClickListener {

	final BankCardPage page;

	NoticeClickListener(BankCardPage paramBankCard) {
		this.page = paramBankCard;
	}

	@Override
	public void onClick(View paramView) {
		ImageLoader.showDialog(this.page.alertDialog);
	}

}
