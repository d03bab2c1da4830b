package com.zenbevio.secure.widget.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.images.BankSupportCache;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.CardSelectView;
import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.PaymentSession;

import java.util.List;
import java.util.Locale;

/**
 * Card choice step of a payment. The dialog is built on the first show, and request code 4 routes
 * the pattern-lock verification result back to onResult.
 */
public class CardSelectDialog implements BaseActivity.ActivityResultListener {

    BaseActivity activity = null;
    private SecureDialog dialog = null;
    TaskHandle loadingTask = null;
    PhoneVerifyDialog paymentHelper = null;
    BankCard selectedCard;
    String cardIndex = "0";

    DialogController orderHelper;
    String pinCode = "";
    TaskHandle.Listener cardSelectListener = new CardSelectListener(this);
    private View nextButton;
    private TextView infoView;
    private BankConfig orderDetail;
    private TextView priceView;
    PaymentSession orderInfo;

    public CardSelectDialog(final BaseActivity activity, final PaymentSession paymentHelper) {
        this.activity = activity;
        this.orderInfo = paymentHelper;
        this.orderDetail = paymentHelper.getBankSupport();
    }

    final void updateCardView(final BankCard selectedCard) {
        // Switching to a different card resets cardIndex to "0". Picking the same card again, or
        // the very first selection, keeps the current index.
        if (null != this.selectedCard && !this.selectedCard.agreementNo.equals(selectedCard.agreementNo)) {
            cardIndex = "0";
        }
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

    private void requestPayment(final BankCard selectedCard) {
        // Argument order is verifyType, pinCode, an empty slot, then cardIndex. pinCode stays ""
        // until onResult stores one.
        final String[] args = new String[]{orderDetail.verifyType, pinCode, "", cardIndex};
        new PaymentTask(this, activity, orderInfo, selectedCard, Strings.progressMessage).start(args);
    }

    private void initDialog() {
        // Registered before anything can start request 4, so the verification result always
        // reaches onResult.
        activity.addResultListener(4, this);
        dialog = new SecureDialog(activity);

        final CardSelectView cardSelect = new CardSelectView(activity);
        priceView = (TextView) cardSelect.findViewById(ResIds.goodsInfo);
        nextButton = cardSelect.findViewById(ResIds.cardSelector);
        infoView = (TextView) cardSelect.findViewById(ResIds.cardInfo);

        // Order info is optional here. Without it the price line keeps its layout text.
        if (orderInfo.getOrderInfo() != null) {
            String info;
            if (orderInfo.getOrderInfo().payType.equals("2")) {
                info = ImageLoader.getStringByName(activity, "ll_googds_info_prepay");
            } else {
                info = ImageLoader.getStringByName(activity, "ll_googds_info");
            }
            // Fills the format with the amount highlighted and suffixed with 元, then the goods
            // name. fromHtml renders the font tag.
            info = String.format(Locale.getDefault(), info,
                    "<font color='#fe5000'>" + orderInfo.getOrderInfo().orderAmount + "元</font>",
                    orderInfo.getOrderInfo().goodsName);

            priceView.setText(Html.fromHtml(info));
        }


        // Without bank support no card is preselected, and selectedCard stays null.
        if (orderInfo.getBankSupport() != null) {
            selectDefaultCard();
        }

        dialog.addButton(new ConfirmListener(this), Strings.submit, new PrimaryButtonStyle(activity));
        nextButton.setOnClickListener(new NextClickListener(this));
        dialog.showButtonBar();
        dialog.setTitleText(ImageLoader.getStringByName(activity, "ll_title"));
        dialog.setLogo(ImageLoader.getDrawable(activity, "ll_dialog_logo"));
        dialog.setHeaderButton(ImageLoader.getIconById(activity, 300114), new HelpClickListener(this));
        dialog.setBody(cardSelect);

        dialog.setOnCancelListener(new CancelListener(this));
    }

    private void selectDefaultCard() {
        BankCard bankCard = null;
        final List<BankCard> payWays = orderInfo.getBankSupport().cards;

        // walks backwards, so without a default card the first usable card of the list is taken
        for (int i = payWays.size() - 1; i >= 0; i--) {
            final BankCard card = payWays.get(i);
            //过滤掉特殊卡
            if (BankSupportCache.isSpecialCard(card)) {
                continue;
            }
            //过滤停用卡
            if (BankSupportCache.isSuspended(orderInfo.getBankSupport(), card)) {
                continue;
            }
            //寻找默认卡作为当前选择
            if (card.defaultFlag.equals("0")) {
                bankCard = card;
                break;
            }
            bankCard = card;
        }
        // If every card is filtered out, the view and any earlier selection stay as they were.
        if (null != bankCard) {
            updateCardView(bankCard);
        }
    }

    final void startVerify() {
        final String bankNo = orderDetail.verifyType;
        // Types "2" and "5" go through the PatternLock activity and finish in onResult. Type "1"
        // pays at once without a pin. Any other type does nothing.
        if (bankNo.equalsIgnoreCase("2") || bankNo.equalsIgnoreCase("5")) {
            final Intent selectIntent = new Intent(activity, BaseActivity.class);
            selectIntent.putExtra("activity_proxy", "PatternLock");
            selectIntent.putExtra("SIGNCODE_EXTRA_ACTION", "VERIFY");
            selectIntent.putExtra("SIGNCODE_SELECT_CARD", selectedCard);
            activity.startActivityForResult(selectIntent, 4);
        } else if (bankNo.equalsIgnoreCase("1")) {
            BankCard card = ImageLoader.resolveCard(selectedCard, orderInfo);
            requestPayment(card);
        }
    }

    public void show() {
        // The dialog is built only once. Later calls reshow the same instance.
        if (null == dialog) {
            initDialog();
        }
        dialog.show();
    }

    @Override
    public void onResult(final int activityCode, final int resultCode, final Intent data) {
        // Only request 4 is handled. A cancelled result or missing data leaves pinCode unchanged
        // and sends nothing.
        if (activityCode == 4) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            final String bankNo = orderDetail.verifyType;
            pinCode = data.getStringExtra("");

            // Payment follows verification only for the pattern-lock types.
            if (bankNo.equals("2") || bankNo.equals("5")) {
                final BankCard card = ImageLoader.resolveCard(selectedCard, orderInfo);
                requestPayment(card);
            }
        }
    }

    public void dismiss() {
        ImageLoader.dismissDialog(dialog);
        ImageLoader.dismissDialog(loadingTask);
        // paymentHelper is dismissed only when one has been set.
        if (null != paymentHelper) {
            paymentHelper.dismiss();
        }
    }

    /**
     * Returns false before the first show.
     */
    public boolean isShowing() {
        if (null != dialog) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Does nothing without a current card or bank support. If the current card id is still listed,
     * nothing changes.
     */
    public void refreshCard() {
        if (null == selectedCard
                || null == orderInfo.getBankSupport()) {
            return;
        }
        BankCard card = null;
        final List<BankCard> payWays = orderInfo.getBankSupport().cards;
        for (int i = 0; i < payWays.size(); i++) {
            if (payWays.get(i).agreementNo.equals(selectedCard.agreementNo)) {
                card = payWays.get(i);
                break;
            }
        }
        if (null == card) {
            // With an empty list the stale selection is kept.
            if (payWays.isEmpty()) {
                return;
            }
            // If the current card is no longer listed, the default choice is redone.
            selectDefaultCard();
        }
    }
}
