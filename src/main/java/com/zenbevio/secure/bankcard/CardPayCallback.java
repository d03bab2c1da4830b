/*
 * Card payment request callback that turns each server outcome into UI on the owning PluginPage. A
 * confirm response opens a DialogCallback, whose ConfirmListener may then open the phone dialog. A
 * phone-verify response stops the loading indicator and replaces any showing phone dialog. A plain
 * result is stored on the session, and a failure opens a PayFailure page in a new BaseActivity
 * with the result, code and message as extras.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;
import com.zenbevio.secure.widget.LoadingDialog;
import com.zenbevio.secure.widget.dialogs.DialogCallback;
import com.zenbevio.secure.widget.dialogs.MaskedPhoneDialog;

import org.json.JSONObject;

class CardPayCallback extends PayRequest
{

	CardPayCallback(PluginPage pluginpage, Context context, PaymentSession paymentSession, BankCard bankCard, String value, boolean flag, BankCard payCard)
	{
	    super(context,paymentSession,bankCard,value);
		outerPage = pluginpage;
		// payCard, the card passed to every dialog here, is kept apart from the bankCard given to
		// the request.
		card=payCard;
	}
	
	@Override
	public void onConfirm(JSONObject jsonObject)
	{
		// The add_pay_para value from the response is handed to the dialog, or an empty string
		// when absent.
		outerPage.confirmDialog = new DialogCallback(context, session, card, session.getBankSupport().mobileNo, "",jsonObject.optString("add_pay_para"));
		outerPage.confirmDialog.show();
		outerPage.confirmDialog.setCancelable(true);
        outerPage.confirmDialog.setConfirmListener(new ConfirmListener(this));	
	}

	@Override
	public void onPhoneVerify() {
		  LoadingDialog.getInstance(3).stop(); 
		  // An existing visible phone dialog is dismissed first so only one is on screen before
		  // the reference is replaced.
		  if(outerPage.phoneDialog!=null && outerPage.phoneDialog.isShowing())
			  outerPage.phoneDialog.dismiss();
		  outerPage.phoneDialog = new MaskedPhoneDialog(outerPage.activity, session, card, session.getBankSupport().mobileNo,"");
          outerPage.phoneDialog.show();
	}
	
	@Override
	public void onResult(PayResult payResult)
	{
		session.setPayResult(payResult);
	}
	
	@Override
	public void onFailure(PayResult payResult,String str1,String str2)
	{
		Intent intent = new Intent(outerPage.activity, com.zenbevio.secure.activity.BaseActivity.class);
		Bundle bundle = new Bundle();
		// The PayResult travels as a Parcelable in a Bundle merged into the extras; str1 becomes
		// the retcode extra, while the message comes from payResult rather than str2.
		bundle.putParcelable("PAY_RESULT_FAILURE", payResult);
		intent.putExtra("PAY_RESULT_RETCODE", str1);
		intent.putExtra("PAY_RESULT_RETMSG", payResult.getRetMsg());
		intent.putExtra("activity_proxy", "PayFailure");
		intent.putExtras(bundle);
		outerPage.startPage(intent);
	}
	
	@Override
	public void onMessage(String msg)
	{
	}
	
	final PluginPage outerPage;
	final BankCard card;
}
