/*
 * Bank list loader that passes its constructor arguments through to BankListLoader. When onLoaded
 * is called, it stores the list as the page's supportBanks, replacing any earlier list.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;

import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.BankListLoader;

import java.util.List;

class BankSupportRequest extends BankListLoader {

	final BankCardPage page;

	BankSupportRequest(BankCardPage paramBankCard, Context paramContext,
			String paramString, PaymentSession paramPaymentSession,
			String paramString2) {
		super(paramContext, paramString, paramPaymentSession, paramString2);
		this.page = paramBankCard;
	}

	@Override
	public void onLoaded(List paramList) {
		// The list is stored as given, so a null result clears supportBanks.
		page.supportBanks = paramList;
	}
}
