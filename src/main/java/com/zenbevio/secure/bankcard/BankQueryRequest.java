/*
 * Bank lookup by card number prefix for a BankCardPage. onQueryStart sets autoMatched and, when
 * the queried bin still equals the field's prefix, shows the hint row. onQueryResult fills the
 * bank list, matches or shows the first bank, and then clears autoMatched. Both return at once for
 * a stale query, and every JSON reply clears page.bankQueryTask.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.QueryRequest;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.images.BankListUtils;
import com.zenbevio.secure.images.ImageLoader;

import java.util.List;

import org.json.JSONObject;

class BankQueryRequest extends QueryRequest {

	final BankCardPage page;

	BankQueryRequest(BankCardPage paramBankCard, Context paramContext,
			PaymentSession paramPaymentSession, int paramInt) {
		super(paramContext, paramPaymentSession, paramInt);
		this.page = paramBankCard;
	}

	@Override
	public void onQueryStart() {
		if (this.isStale())
			return;
		// For payProduct "2" no card query state is set: a long toast is shown and the page is
		// left untouched.
		if (page.userCardInfo.payProduct.equals("2")) {
			Toast.makeText(page.activity, 
					Strings.cardQueryUnsupported, 1).show();
			return;
		}
		page.lastQueriedBin = this.bin;
		// Comparing with getBinPrefix skips the UI changes when the user has already typed a
		// different prefix.
		if (bin.equals(page.getBinPrefix())) {
			page.bankHintLayout.setVisibility(View.VISIBLE);
			page.bankInfoLayout.setVisibility(View.GONE);
		}
		page.autoMatched = true;
	}

	@Override
	protected void onResponse(Object paramObject) {
		this.onJsonResponse((JSONObject) paramObject);
	}

	@Override
	public void onQueryResult(List paramList, String paramString) {
		if (isStale())
			return;
		page.lastQueriedBin = paramString;
		if (paramString.equals(page.getBinPrefix()) && paramList != null) {
			// Only a lone returned bank is matched, against the current digit count with spaces
			// stripped; for example, "6222 0000 0000 0000" gives 16. On a match, the help icons,
			// the bank and the limit are set and the hint is hidden.
			if (1 == paramList.size()) {
				BankItem localBankItem = BankListUtils.findByCardLength(paramList,
						page.cardNoInput.getText().toString().replace(" ", "")
								.length());
				if (localBankItem != null) {
					page.showHelpIcons(localBankItem.bankPara);
					page.showBank(localBankItem, 1);
					page.bankHintLayout.setVisibility(View.GONE);
					page.bankLimit = localBankItem.cardLength;
				}
			}
			page.bankItems = paramList;
			// With a card number already in userCardInfo the page matches by it; otherwise the
			// first bank is shown.
			if (!ImageLoader.isEmpty(page.userCardInfo.cardNo)) {
				page.matchBankByCardNo();
			} else {
				page.showFirstBank();
			}
		}
		// Cleared for every non-stale result, including results whose bin no longer matches the
		// field.
		page.autoMatched = false;
	}

	@Override
	protected void onJsonResponse(JSONObject paramJSONObject) {
		super.onJsonResponse(paramJSONObject);
		page.bankQueryTask = null;
	}

}
