/*
 * Shows the page for a failed payment. onCreate reads the failure PayResult, the return code and
 * the message from the launching intent, finds the session for the calling process, binds the
 * views and uses the return code to choose which actions are visible. The back key, the title
 * close view, the close button and goBack all hand the stored PayResult to the session through
 * setPayResult. Retry only calls finishPage, and the phone view opens the dialer.
 */
package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.ui.PageLayout;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.PaySessionRegistry;

public class PayFailurePage extends BasePage implements View.OnClickListener {
    /**
     * The raw return code from the intent. The characters before its last four are parsed as hex
     * for the button bits, and onRestore compares the whole code.
     */
    private String retCode;
    private String retMsg;
    /**
     * Package-visible so that CloseClickListener can report payResult through it.
     */
    PaymentSession payManager;
    PayResult payResult;
    private Button closeButton;
    private Button retryButton;
    private TextView messageView;
    private TextView titleView;
    private View phoneView;
    private OrderInfo payInfo;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            Intent data) {

    }

    @Override
    public void goBack() {
        payManager.setPayResult(payResult);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                payManager.setPayResult(payResult);
                // Returns true to mark the back key as handled once the result has been reported;
                // other keys return false and are left to the caller.
                return true;
            default:
                return false;
        }
    }

    // The hex prefix of the return code, read as four bits, selects the shown actions.
    private void updateButtons(String ret) {
        String hexToBinary = hexToBinary(ret);
        // The message is set before the format check, so it shows even when the code gives no
        // four-bit pattern and the buttons keep their layout visibility.
        messageView.setText(retMsg);
        if (ImageLoader.isEmpty(hexToBinary) || hexToBinary.length() != 4) {
            return;
        }
        // Either of the first two bits shows retry. For "50001" the bits are 0101, so retry and
        // close show and the phone view is hidden.
        if (hexToBinary.charAt(0) == '1' || hexToBinary.charAt(1) == '1') {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        // A non-null noAgree on the order hides retry, whatever the bits say.
        if (payManager.getOrderInfo().noAgree != null) {
            retryButton.setVisibility(View.GONE);
        }
        if (hexToBinary.charAt(2) == '1') {
            phoneView.setVisibility(View.VISIBLE);
        } else {
            phoneView.setVisibility(View.GONE);
        }
        if (hexToBinary.charAt(3) == '1') {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private String hexToBinary(String hex) {
        String binaryString = "";
        try {
            // A code of four characters or fewer has no prefix and yields an empty string.
            if (hex.length() <= 4) {
                return "";
            }
            // Only the part before the last four characters is parsed. A prefix of 16 or more
            // gives five or more bits, which updateButtons rejects, and a non-hex prefix ends in
            // the catch.
            String hexString = hex.substring(0, hex.length() - 4);
            Integer resInt = Integer.valueOf(hexString, 16);
            String preFix = "";
            binaryString = Integer.toBinaryString(resInt);
            // Left-pads with zeros to four digits: prefix "5" gives "101", then "0101"; zero gives
            // "0" and then "0000".
            if (binaryString.length() == 1) {
                preFix = "000";
                binaryString = preFix + binaryString;
            } else if (binaryString.length() == 2) {
                preFix = "00";
                binaryString = preFix + binaryString;
            } else if (binaryString.length() == 3) {
                preFix = "0";
                binaryString = preFix + binaryString;
            }
        } catch (NumberFormatException n) {
            return "";
        }
        return binaryString;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            finishPage();
        } else if (v == closeButton) {
            payManager.setPayResult(payResult);
        } else if (v == phoneView) {
            // ACTION_DIAL with a tel: URI opens the dialer with the service phone of the bank
            // support filled in, without placing a call.
            Intent phoneIntent = new Intent(
                    "android.intent.action.DIAL",
                    Uri.parse("tel:" + payManager.getBankSupport().servicePhone));
            startPage(phoneIntent);
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        // The layout must be set before findViews can look up the result views.
        activity.setContentView(new PageLayout(activity));
        extras = activity.getIntent().getExtras();
        payManager = PaySessionRegistry.get(activity.callingPid);
        payInfo = payManager.getOrderInfo();
        payResult = (PayResult) extras
                .getParcelable("PAY_RESULT_FAILURE");
        retCode = activity.getIntent().getStringExtra(
                "PAY_RESULT_RETCODE");
        retMsg = activity.getIntent().getStringExtra("PAY_RESULT_RETMSG");
        // findViews must run before updateButtons and bindListeners, which use the view fields it
        // fills.
        findViews();
        updateButtons(retCode);
        bindListeners();
    }

    private void findViews() {
        messageView = (TextView) findView(ResIds.failureMessage);
        titleView = (TextView) findView(ResIds.failureTitle);
        retryButton = (Button) findView(ResIds.retryButton);
        closeButton = (Button) findView(ResIds.closeButton);
        phoneView = findView(ResIds.servicePhone);
    }

    private void bindListeners() {
        retryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }

    @Override
    public void onRestore(Bundle savedState) {
        // Relies on onCreate having set payInfo, retCode and titleView. The title close view, when
        // present, reports the result the same way the close button does.
        View cl = findView(ResIds.leftButton);
        if (cl != null) {
            cl.setOnClickListener(new CloseClickListener(this));
        }
        if (payInfo.payProduct.equals("2")) {
            titleView.setText(Strings.payFailureTitleAlt);
        }
        // This check runs after the payProduct check, so it wins when both match; it replaces the
        // title text and adds a left drawable.
        if (retCode.equals("032008")) {
            titleView.setText(Strings.payProcessingTitle);
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                    ImageLoader.getDrawable(activity, "ll_fail_process"), null,
                    null, null);
        }
        // Whenever the query log button is present, it is hidden on this page.
        View queryLogBtn = findView(ResIds.queryLogButton);
        if (queryLogBtn != null) {
            queryLogBtn.setVisibility(View.GONE);
        }
    }
}
