/*
 * Handler for messages that the page's watchers post: what 1 calls updateSubmitEnabled, what 2
 * calls updatePayEnabled, and other codes are ignored. It runs them on the looper of the thread
 * that created it.
 */
package com.zenbevio.secure.bankcard;

import android.os.Handler;
import android.os.Message;

class ReplyHandler extends Handler {

	final BankCardPage page;

	ReplyHandler(BankCardPage paramBankCard) {
		page = paramBankCard;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 1:
			page.updateSubmitEnabled();
			return;
		case 2:
			page.updatePayEnabled();
			return;
		}
	}
}
