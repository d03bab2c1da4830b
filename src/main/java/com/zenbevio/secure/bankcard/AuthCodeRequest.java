/*
 * Payment request bound to a BankCardPage whose callbacks drive the next step. A phone-verify
 * reply cancels loading dialog 3 and opens a PhoneVerifyDialog, a result goes to the session, and
 * a failure starts the failure page with its result, code and message. A confirm reply opens a
 * confirmation dialog whose listener is PayWidgetListener. The second BankCard argument goes to
 * PayRequest, and the third is kept for the dialogs.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;
import com.zenbevio.secure.widget.LoadingDialog;
import com.zenbevio.secure.widget.dialogs.DialogCallback;
import com.zenbevio.secure.widget.dialogs.PhoneVerifyDialog;

import org.json.JSONObject;

class AuthCodeRequest extends PayRequest {

	final BankCard bankCard;
	final BankCardPage page;

	AuthCodeRequest(BankCardPage paramBankCard, Context paramContext,
			PaymentSession paramPaymentSession, BankCard paramBankCard2,
			String paramString, BankCard paramBankCard3) {
		super(paramContext, paramPaymentSession, paramBankCard2, paramString);
		page = paramBankCard;
		bankCard = paramBankCard3;
	}

	@Override
	public void onPhoneVerify() {
		LoadingDialog.getInstance(3).stop();
		page.bankPicker = new PhoneVerifyDialog(page.activity, session,
				bankCard, session.getBankSupport().mobileNo, "");
		page.bankPicker.show();
	}

	@Override
	public void onResult(PayResult paramPayResult) {
		session.setPayResult(paramPayResult);
	}

	@Override
	public void onFailure(PayResult paramPayResult, String paramString1,
			String paramString2) {
		// The result goes into a Bundle under PAY_RESULT_FAILURE, and the code and message go in
		// as string extras; these are the keys PayFailurePage.onCreate reads back. The message is
		// taken from the PayResult, not from the second string argument.
		Intent it = new Intent(page.activity, BaseActivity.class);
		Bundle bl = new Bundle();
		bl.putParcelable("PAY_RESULT_FAILURE", paramPayResult);
		it.putExtra("PAY_RESULT_RETCODE", paramString1);
		it.putExtra("PAY_RESULT_RETMSG", paramPayResult.getRetMsg());
		it.putExtra("activity_proxy", "PayFailure");
		it.putExtras(bl);
		page.startPage(it);
	}

	@Override
	public void onMessage(String arg0) {
	}

	@Override
	public void onConfirm(JSONObject paramJSONObject) {
		// The reply's add_pay_para field, or an empty string when it is absent, is passed to the
		// dialog; cancelable is set after show.
		page.confirmDialog = new DialogCallback(context, session,
				this.bankCard, session.getBankSupport().mobileNo, "", paramJSONObject
						.optString("add_pay_para"));
		page.confirmDialog.show();
		page.confirmDialog.setCancelable(true);
		page.confirmDialog
				.setConfirmListener(new PayWidgetListener(this));
	}
	
}
