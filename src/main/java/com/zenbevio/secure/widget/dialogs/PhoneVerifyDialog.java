package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.SmsCodeView;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;
import com.zenbevio.secure.widget.AuthCodeView;
import com.zenbevio.secure.widget.LoadingDialog;

import java.util.Locale;

/**
 * Asks for the SMS code sent to the chosen card's phone and submits it with the session id.
 */
public class PhoneVerifyDialog {

    Context context = null;
    private SecureDialog dialog = null;

    LoadingDialog progressDialog;
    String defaultType = "0";

    MaskedPhoneDialog loadingTask = null;

    LoadingDialog.ProgressListener itemListener = new GuardListener(this);

    BankCard selectedCard;
    String sessionId;

    private PaymentSession orderInfo;

    String userPhone;
    private AuthCodeView codeInput;
    private TextView phoneView;
    Button confirmButton;
    DialogController orderHelper;

    public PhoneVerifyDialog(final Context context,
                             final PaymentSession paymentHelper,
                             final BankCard selectedCard,
                             final String phone,
                             final String sessionId) {
        this.context = context;
        this.orderInfo = paymentHelper;
        this.selectedCard = selectedCard;

        // A null or empty phone falls back to the bank support's verifyType, so bank support must
        // be present in that case. userPhone becomes the first task argument.
        if (!TextUtils.isEmpty(phone)) {
            userPhone = phone;
        } else {
            userPhone = this.orderInfo.getBankSupport().verifyType;
        }
        this.sessionId = sessionId;
    }

    private void initDialog() {
        dialog = new SecureDialog(context);

        final SmsCodeView phoneLayout = new SmsCodeView(context);
        codeInput = (AuthCodeView) phoneLayout.findViewById(ResIds.codeInput);
        codeInput.setPaymentInfo(ImageLoader.formatCardNumber(selectedCard.cardNo),
                orderInfo.getOrderInfo().orderAmount);
        confirmButton = (Button) phoneLayout.findViewById(ResIds.sendButton);
        phoneView = (TextView) phoneLayout.findViewById(ResIds.phoneText);

        String phone = selectedCard.phone;
        // Masks numbers of 11 or more characters, keeping the first 3 and everything from index 7,
        // e.g. "13812345678" becomes "138****5678". Shorter numbers are shown as they are.
        if (!ImageLoader.isEmpty(phone) && phone.length() >= 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        final String maskedPhone = String.format(Locale.getDefault(), Strings.phoneHintFormat, phone);
        phoneView.setText(maskedPhone);

        dialog.addButton(new ConfirmCallback(this), Strings.ok, new PrimaryButtonStyle(context));
        confirmButton.setOnClickListener(new ResendClickListener(this));
        dialog.showButtonBar();

        if (orderInfo.getOrderInfo().payType.equals("2")) {
            dialog.setTitleText(Strings.prepayTitle);
        } else {
            dialog.setTitleText(Strings.payTitle);
        }
        dialog.setTitleStyle(0);

        dialog.setHeaderButton(ImageLoader.getIconById(context, 300114), new RetryClickListener(this));
        dialog.setBody(phoneLayout);
    }


    /**
     * The code is trimmed first. An empty code only shows a toast.
     */
    final void submitCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ImageLoader.showToast(context, Strings.codeEmpty, Toast.LENGTH_SHORT);
            return;
        }
        BankCard card = ImageLoader.resolveCard(selectedCard, orderInfo);
        // Argument order is userPhone, sessionId, the code, then "0".
        new PayRequest(context, orderInfo, card, Strings.progressMessage)
                .start(new String[]{userPhone, sessionId, code, "0"});

    }


    /**
     * Requests a fresh code and starts the countdown. It needs progressDialog, which show() sets.
     */
    final void resendCode() {
        final BankCard card = ImageLoader.resolveCard(selectedCard, orderInfo);
        new PayRequest(context, orderInfo, card, null).start(new String[]{userPhone, sessionId, "", defaultType});
        progressDialog.start();
    }

    public void show() {
        if (null == dialog) {
            initDialog();
        }
        progressDialog = LoadingDialog.getInstance(3);
        progressDialog.setListener(itemListener);
        // A code is sent automatically only when the countdown is idle, so reopening during a
        // running countdown does not resend.
        if (progressDialog.isIdle()) {
            resendCode();
        }

        dialog.show();
    }

    /**
     * Must be called before show to affect the automatically sent code.
     */
    public void setDefaultType(final String defaultType) {
        this.defaultType = defaultType;
    }

    public void dismiss() {
        ImageLoader.dismissDialog(dialog);
        if (null != progressDialog) {
            progressDialog.stop();
        }
    }

    public boolean isShowing() {
        if (null != dialog) {
            return dialog.isShowing();
        }
        return false;
    }

}
