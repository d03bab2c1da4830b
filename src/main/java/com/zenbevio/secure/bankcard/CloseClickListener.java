/*
 * Click handler for the title close view of the failure page. It reports the page's stored
 * PayResult to the session, just as the close button does.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final PayFailurePage page;

	CloseClickListener(PayFailurePage paramPayFailurePage) {
		page = paramPayFailurePage;
	}

	@Override
	public void onClick(View arg1) {
		page.payManager.setPayResult(page.payResult);
	}

}
