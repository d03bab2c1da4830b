package com.zenbevio.secure.bankcard;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbevio.secure.images.IdCardUtil;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.InputValidator;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;
import com.zenbevio.secure.request.QueryRequest;
import com.zenbevio.secure.ui.KeyboardView;
import com.zenbevio.secure.widget.LoadingDialog;
import com.zenbevio.secure.widget.dialogs.DialogFactory;
import com.zenbevio.secure.widget.dialogs.ExpiryDatePicker;
import com.zenbevio.secure.widget.dialogs.ListDialog;
import com.zenbevio.secure.widget.dialogs.SecureDialog;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Quick card payment in one step (SignQuickCard): the card number finds its bank, whose flags
 * decide the rows (1 name, 5 expiry and CVV2, 6 ID); the SMS code is asked for, then card and code
 * are paid together (BankCallback). A refusal is shown in a dialog that hands the result back.
 */
public class CardPayPage extends SimplePage implements View.OnClickListener {
    final Calendar calendar = Calendar.getInstance();
    final Handler handler = new PayHandler(this);
    PaymentSession payCallback;
    EditText cardNumberEdit;
    EditText nameEdit;
    EditText idCardEdit;
    EditText cvvEdit;
    EditText phoneEdit;
    EditText verifyCodeEdit;
    TextView expiryText;
    TextView selectionText;
    String selectedId = "0";
    View cvvLayout;
    View expiryLayout;
    Button sendCodeButton;
    SecureDialog tipDialog;
    SecureDialog resultDialog;
    android.app.Dialog datePickerDialog;
    private View nameLayout;
    private View idLayout;
    private TextView bankName;
    private Button payButton;
    private BankItem selectedBank;
    private QueryRequest query;
    private LoadingDialog countdown;

    @Override
    public void onCreate(Bundle bundle) {
        payCallback = PaySessionRegistry.get(activity.callingPid);
        setContent(new KeyboardView(activity));
        cardNumberEdit = (EditText) findView(ResIds.cardNoInput);
        nameEdit = (EditText) findView(ResIds.holderNameInput);
        idCardEdit = (EditText) findView(ResIds.idNoInput);
        cvvEdit = (EditText) findView(ResIds.cvv2Input);
        phoneEdit = (EditText) findView(ResIds.mobileInput);
        verifyCodeEdit = (EditText) findView(ResIds.authCodeInput);
        expiryText = (TextView) findView(ResIds.expiryInput);
        selectionText = (TextView) findView(ResIds.feeHint);
        bankName = (TextView) findView(ResIds.bankNameView);
        nameLayout = findView(ResIds.nameRowLayout);
        idLayout = findView(ResIds.idRowLayout);
        expiryLayout = findView(ResIds.expiryRowLayout);
        cvvLayout = expiryLayout;
        sendCodeButton = (Button) findView(ResIds.payButton);
        payButton = (Button) findView(ResIds.sendAuthCodeButton);
        ((TextView) findView(ResIds.headerTitle)).setText(payCallback.getOrderInfo().goodsName);
        ((TextView) findView(ResIds.headerSubtitle)).setText(payCallback.getOrderInfo().orderAmount + Strings.amountSuffix);
        expiryText.setText(String.format(Locale.getDefault(), Strings.expiryDateFormat,
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR)));
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
        phoneEdit.addTextChangedListener(new BankCardNumberWatcher(this));
        idCardEdit.addTextChangedListener(new IdCardWatcher(this));
        expiryText.addTextChangedListener(new FocusSwitchWatcher(this));
        cvvEdit.addTextChangedListener(new ThreeDigitWatcher(this));
        nameEdit.addTextChangedListener(new RefreshWatcher(this));
        verifyCodeEdit.addTextChangedListener(new RefreshWatcher(this));
        verifyCodeEdit.setOnEditorActionListener(new EditorActionListener(this));
        cvvEdit.setOnFocusChangeListener(new FocusChangeListener(this));
        for (int id : new int[]{ResIds.expiryInput, ResIds.payButton, ResIds.sendAuthCodeButton, ResIds.supportLayout,
                ResIds.cvv2Icon, ResIds.creditTimeIcon}) {
            findView(id).setOnClickListener(this);
        }
        countdown = LoadingDialog.getInstance(4);
        countdown.setListener(new CountdownListener(this));
    }

    final void focusView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /** Flag i of the bank (its own row flags, or the server's flags for its code and card type). */
    final boolean hasFlag(int i) {
        if (selectedBank == null) {
            return false;
        }
        String flags = payCallback.getBankSupport() == null ? null
                : payCallback.getBankSupport().bankParams.get(selectedBank.bankCode + selectedBank.cardType);
        if (flags == null) {
            flags = selectedBank.bankPara;
        }
        return flags != null && flags.length() > i && flags.charAt(i) == '1';
    }

    private String digits(TextView view) {
        return view.getText().toString().replace(" ", "");
    }

    /** Checks the visible fields in order; the first that fails is told in a toast. */
    final boolean checkInput() {
        String cardNo = digits(cardNumberEdit);
        String message = null;
        if (selectedBank == null || cardNo.length() < 14 || cardNo.length() > 19) {
            message = Strings.invalidCardNo;
        } else if (nameLayout.getVisibility() == View.VISIBLE && !InputValidator.isChineseName(digits(nameEdit))) {
            message = Strings.invalidName;
        } else if (idLayout.getVisibility() == View.VISIBLE && !IdCardUtil.isValidIdCard(digits(idCardEdit))) {
            message = Strings.invalidIdNo;
        } else if (cvvLayout.getVisibility() == View.VISIBLE && digits(cvvEdit).length() != 3) {
            message = Strings.invalidCvv2;
        } else if (!InputValidator.isPhoneNumber(digits(phoneEdit))) {
            message = Strings.invalidMobile;
        }
        ImageLoader.showToast(activity, message, 0);
        return message == null;
    }

    /** The code may be asked for once the card and the mobile are in and no wait runs; paying also needs the code. */
    final void refreshButtonState() {
        boolean filled = selectedBank != null && digits(phoneEdit).length() == 11;
        sendCodeButton.setEnabled(filled && countdown.isIdle());
        payButton.setEnabled(filled && digits(verifyCodeEdit).length() > 0);
    }

    final void submit() {
        if (payButton.isEnabled() && checkInput()) {
            String expiry = digits(expiryText);
            String validDate = cvvLayout.getVisibility() == View.VISIBLE ? expiry.substring(expiry.length() - 3, expiry.length() - 1)
                    + expiry.substring(0, 2) : "";
            new BankCallback(this, activity, payCallback, Strings.progressMessage, selectedBank, "1").start(digits(cardNumberEdit),
                    digits(nameEdit), digits(idCardEdit), digits(phoneEdit), validDate, digits(cvvEdit), digits(verifyCodeEdit));
        }
    }

    final void onCardNumberChanged() {
        final String cardNo = digits(cardNumberEdit);
        if (cardNo.length() < 10) {
            selectedBank = null;
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        if (query != null && query.bin.equals(cardNo.substring(0, 10))) {
            return;
        }
        if (query != null) {
            query.cancel(true);
        }
        query = new QueryRequest(activity, payCallback, 0) {
            @Override
            public void onQueryStart() {
                bankName.setText(Strings.bankQuerying);
            }

            @Override
            public void onQueryResult(List banks, String bin) {
                selectedBank = banks == null || banks.isEmpty() ? null : (BankItem) banks.get(0);
                handler.obtainMessage(2).sendToTarget();
            }
        };
        query.start(cardNo.substring(0, 10), "1");
    }

    /** Shows the bank and the rows its flags ask for. */
    final void refreshLayout() {
        findView(ResIds.bankInfoLayout).setVisibility(View.VISIBLE);
        bankName.setText(selectedBank == null ? Strings.bankNotFound : selectedBank.bankName + "  "
                + ("1".equals(selectedBank.cardType) ? Strings.cardTypeOneLabel : Strings.cardTypeOtherLabel));
        findView(ResIds.inputContainer).setVisibility(selectedBank == null ? View.GONE : View.VISIBLE);
        findView(ResIds.buttonContainer).setVisibility(selectedBank == null ? View.GONE : View.VISIBLE);
        nameLayout.setVisibility(hasFlag(1) ? View.VISIBLE : View.GONE);
        expiryLayout.setVisibility(hasFlag(5) ? View.VISIBLE : View.GONE);
        idLayout.setVisibility(hasFlag(6) ? View.VISIBLE : View.GONE);
        refreshButtonState();
    }

    final void showBinaryHelp(String flags) {
        ImageLoader.dismissDialog(tipDialog);
        tipDialog = DialogFactory.showConfirmDialog(activity, String.format(Locale.getDefault(), Strings.nameIdHelpFormat,
                payCallback.getBankSupport().servicePhone), null, new DialogCloseClick(this));
        tipDialog.setTitleText(Strings.nameIdHelpTitle);
        if (flags.length() > 6 && flags.charAt(6) == '1') {
            focusView(idCardEdit);
        }
    }

    final void showPayFailure(JSONObject json) {
        ImageLoader.dismissDialog(resultDialog);
        resultDialog = DialogFactory.showConfirmDialog(activity, json.optString("ret_msg"), null, new PayResultClick(this, json));
        resultDialog.setTitleText(Strings.payFailureTitle);
        resultDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResIds.expiryInput) {
            String expiry = digits(expiryText);
            datePickerDialog = ExpiryDatePicker.showExpiryPicker(activity, Integer.parseInt(expiry.substring(3, 7)), Integer.parseInt(expiry.substring(0, 2)),
                    new DatePickListener(this));
        } else if (id == ResIds.payButton && checkInput()) {
            BankCard card = new BankCard();
            card.cardNo = digits(cardNumberEdit);
            card.phone = digits(phoneEdit);
            card.bankCode = selectedBank.bankCode;
            card.cardType = selectedBank.cardType;
            new PayRequest(activity, payCallback, card, null).start(card.phone, "", "", "0");
            countdown.start();
        } else if (id == ResIds.sendAuthCodeButton) {
            submit();
        } else if (id == ResIds.supportLayout) {
            new ListDialog().showListDialog(activity, new BankSelectListener(this));
        } else if (id == ResIds.cvv2Icon || id == ResIds.creditTimeIcon) {
            ImageLoader.dismissDialog(tipDialog);
            boolean cvv = id == ResIds.cvv2Icon;
            tipDialog = DialogFactory.showConfirmDialog(activity, String.format(Locale.getDefault(),
                    cvv ? Strings.cvv2HelpFormat : Strings.creditTimeHelpFormat, payCallback.getBankSupport().servicePhone), null,
                    cvv ? new DialogCloseClickAlt(this) : new DialogCloseClickAlt2(this));
            tipDialog.setTitleText(cvv ? Strings.cvv2HelpTitle : Strings.creditTimeHelpTitle);
        }
    }

    @Override
    public void goBack() {
        activity.showExitDialog();
    }

    @Override
    public void onDestroy() {
        ImageLoader.dismissDialog(tipDialog);
        ImageLoader.dismissDialog(resultDialog);
        ImageLoader.dismissDialog(datePickerDialog);
        countdown.stop();
    }
}
