package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.images.BankSupportCache;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.CardPayView;
import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;
import com.zenbevio.secure.widget.AuthCodeView;
import com.zenbevio.secure.widget.LoadingDialog;

import java.util.List;
import java.util.Locale;

/**
 * Direct card payment whose SMS code is entered inside the same dialog.
 */
public class CardPayDialog {

    Context context = null;
    private SecureDialog dialog = null;
    TaskHandle loadingTask = null;
    LoadingDialog progressDialog;
    String defaultIndex = "0";

    MaskedPhoneDialog payHelper = null;

    TaskHandle.Listener cardListListener = new CardListListener(this);
    LoadingDialog.ProgressListener itemListener = new DialogItemListener(this);

    private TextView infoView;
    private TextView priceView;
    BankCard selectedCard;
    TextView statusView;
    AuthCodeView codeInput;
    Button confirmButton;
    private View nextButtonView;
    PaymentSession orderInfo;
    DialogController orderHelper;

    public CardPayDialog(final Context context, final PaymentSession orderHelper) {
        this.context = context;
        this.orderInfo = orderHelper;
    }

    /**
     * Unlike the card-select flow, this never resets defaultIndex when the card changes.
     */
    final void updateCardView(final BankCard selectedCard) {
        this.selectedCard = selectedCard;

        String summary = Strings.debitCard;
        if (this.selectedCard.cardType.equals("1")) {
            summary = Strings.creditCard;
        }
        final String identityNo = this.selectedCard.cardNo;
        String ending = identityNo;
        // Only the last four digits are shown, e.g. "6222001234" becomes "1234". A shorter number
        // is shown whole.
        if (identityNo.length() >= 4) {
            ending = identityNo.substring(identityNo.length() - 4);
        }
        ending = String.format(Locale.getDefault(), Strings.cardSummaryFormat, this.selectedCard.bankName, summary, ending);
        this.infoView.setText(ending);
    }

    private void initDialog() {
        dialog = new SecureDialog(context);

        final CardPayView directView = new CardPayView(context);
        priceView = (TextView) directView.findViewById(ResIds.goodsInfo);
        nextButtonView = directView.findViewById(ResIds.cardSelector);
        infoView = (TextView) directView.findViewById(ResIds.cardInfo);
        codeInput = (AuthCodeView) directView.findViewById(ResIds.codeInput);
        confirmButton = (Button) directView.findViewById(ResIds.sendButton);
        statusView = (TextView) directView.findViewById(ResIds.phoneText);

        String info;
        // Unlike CardSelectDialog, there is no null check on order info, so it must be present
        // before the first show.
        if (orderInfo.getOrderInfo().payType.equals("2")) {
            info = ImageLoader.getStringByName(context, "ll_googds_info_prepay");
        } else {
            info = ImageLoader.getStringByName(context, "ll_googds_info");
        }

        info = String.format(Locale.getDefault(), info,
                "<font color='#fe5000'>" + orderInfo.getOrderInfo().orderAmount + "元</font>",
                orderInfo.getOrderInfo().goodsName);

        priceView.setText(Html.fromHtml(info));

        // Without bank support no card is preselected. selectedCard then stays null, and submitSms
        // would fail.
        if (orderInfo.getBankSupport() != null) {
            selectDefaultCard();
        }

        dialog.addButton(new CardPayListener(this), Strings.submit, new PrimaryButtonStyle(context));
        nextButtonView.setOnClickListener(new PayClickListener(this));
        confirmButton.setOnClickListener(new SmsClickListener(this));
        dialog.showButtonBar();
        dialog.setTitleText(ImageLoader.getStringByName(context, "ll_title"));
        dialog.setLogo(ImageLoader.getDrawable(context, "ll_dialog_logo"));
        dialog.setHeaderButton(ImageLoader.getIconById(context, 300114), new PayCancelListener(this));
        dialog.setBody(directView);

        dialog.setOnCancelListener(new PayCancelListener(this));
    }

    private void selectDefaultCard() {
        BankCard bankCard = null;
        final List<BankCard> payWays = orderInfo.getBankSupport().cards;

        // walks backwards, so without a default card the first usable card of the list is taken
        for (int i = payWays.size() - 1; i >= 0; i--) {
            final BankCard card = payWays.get(i);
            if (BankSupportCache.isSpecialCard(card)) {
                continue;
            }
            if (BankSupportCache.isSuspended(orderInfo.getBankSupport(), card)) {
                continue;
            }
            if (card.defaultFlag.equals("0")) {
                bankCard = card;
                break;
            }
            bankCard = card;
        }
        if (null != bankCard) {
            updateCardView(bankCard);
        }
    }

    /**
     * The code is trimmed first. An empty or whitespace-only code only shows a toast and sends
     * nothing.
     */
    final void submitPayment() {
        final BankCard card = ImageLoader.resolveCard(selectedCard, orderInfo);
        final String authText = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(authText)) {
            ImageLoader.showToast(context, Strings.codeEmpty, Toast.LENGTH_SHORT);
            return;
        }
        new PayRequest(context, orderInfo, card, Strings.progressMessage)
                .start(new String[]{orderInfo.getBankSupport().verifyType, "", authText, "1"});
    }

    final void submitSms() {
        // Needs a selected card, and it needs show() to have run, because progressDialog is set
        // there.
        final String phone = ImageLoader.formatPhone(selectedCard.phone);
        codeInput.setPaymentInfo(ImageLoader.formatCardNumber(selectedCard.cardNo), orderInfo.getOrderInfo().orderAmount);
        new PayRequest(context, orderInfo, ImageLoader.resolveCard(selectedCard, orderInfo), String.format(Strings.phoneHintFormat, phone))
                .start(new String[]{orderInfo.getBankSupport().verifyType, "", "", defaultIndex});
        // The countdown starts as soon as the request is issued, whatever its outcome.
        progressDialog.start();
    }

    public void show() {
        if (null == dialog) {
            initDialog();
        }
        // The dialog is built once, but the countdown is fetched again and its listener reattached
        // on every show.
        progressDialog = LoadingDialog.getInstance(1);
        progressDialog.setListener(itemListener);

        dialog.show();
    }

    public void dismiss() {
        ImageLoader.dismissDialog(dialog);
        ImageLoader.dismissDialog(loadingTask);
        // progressDialog exists only after show, so dismissing earlier skips this step.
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

    public void refreshCard() {
        if (null == selectedCard
                || null == orderInfo.getBankSupport()) {
            return;
        }
        BankCard card = null;
        final List<BankCard> payWays = orderInfo.getBankSupport().cards;
        // No break, so the last matching card wins. The result is only checked for null.
        for (int i = 0; i < payWays.size(); i++) {
            if (payWays.get(i).agreementNo.equals(selectedCard.agreementNo)) {
                card = payWays.get(i);
            }
        }
        if (null == card) {
            if (payWays.isEmpty()) {
                return;
            }
            selectDefaultCard();
        }
    }
}
