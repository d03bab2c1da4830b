/*
 * Handles the reply of a bank payment request for a CardPayPage. Failures whose code argument ends
 * in "888888" are treated as an abort, which does nothing here. Failures whose binary_help field
 * contains a "1" open the page's help view, and all other failures show the page's failure dialog.
 * On success, when a non-empty hint was given, selected reply fields are copied into a new JSON
 * object that becomes the session's pay result.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

class BankCallback extends PayRequestTask
{

    @Override
    public void onFailure(JSONObject jsonobject, String s, String s1)
    {
        // Checked first, so an abort code wins even when binary_help is set.
        if (s.endsWith("888888"))
        {
            onAbort();
            return;
        }
        // The "" default means a missing binary_help field falls through to the failure dialog.
        if (jsonobject.optString("binary_help", "").indexOf("1") >= 0)
        {
            onHelpRequired(jsonobject);
            return;
        } else
        {
            page.showPayFailure(jsonobject);
            return;
        }
    }

    @Override
    public void onAbort()
    {
    }

    @Override
    public void onSuccess(JSONObject jsonobject)
    {
        // With an empty hint the success reply is not stored as a pay result.
        if (hint.length() > 0)
        {
            JSONObject jsonobject1 = new JSONObject();
            try
            {
                jsonobject1.put("ret_code", jsonobject.optString("ret_code", ""));
                jsonobject1.put("ret_msg", jsonobject.optString("ret_msg", ""));
                // partner_sign_type and partner_sign are renamed to sign_type and sign; any field
                // missing from the reply is written as an empty string.
                jsonobject1.put("sign_type", jsonobject.optString("partner_sign_type", ""));
                jsonobject1.put("sign", jsonobject.optString("partner_sign", ""));
                jsonobject1.put("oid_partner", jsonobject.optString("oid_partner", ""));
                jsonobject1.put("user_id", jsonobject.optString("user_id", ""));
                jsonobject1.put("result_sign", jsonobject.optString("result_sign", ""));
                jsonobject1.put("no_agree", jsonobject.optString("no_agree", ""));
            }
            catch (JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
            // Runs even after a JSONException, storing whatever fields were put before it.
            session.setPayResult(new PayResult(jsonobject1.toString()));
        }
    }

    @Override
    public void onHelpRequired(JSONObject jsonobject)
    {
        page.showBinaryHelp(jsonobject.optString("binary_help", ""));
    }

    BankCallback(CardPayPage page1, Context context, PaymentSession paymentsession, String s, BankItem bankitem, String s1)
    {
        super(context, paymentsession, s, bankitem);
        page = page1;
        hint = s1;
    }

    final CardPayPage page;
    final String hint;
}
