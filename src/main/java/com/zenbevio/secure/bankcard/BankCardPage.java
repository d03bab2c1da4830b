/*
 * Collects bank card details for one payment session, shows only the input rows the matched bank
 * needs, checks them and submits them. onCreate takes the session keyed by the calling process id,
 * reads the bank config and order info from it, then binds views, the header and listeners in that
 * order. Once ten or more card digits are present, onCardNoSettled starts a query on the first ten
 * digits; matchBankByCardNo then searches bankItems and hands a match to showBank, which shows or
 * hides rows from a per-bank flag string. The pay and auth-code buttons build a BankCard from the
 * visible fields and start background requests, while focus changes collect per-field timing
 * traces that go out with the card submission.
 */
package com.zenbevio.secure.bankcard;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.images.BankListUtils;
import com.zenbevio.secure.images.BankSupportCache;
import com.zenbevio.secure.images.IdCardUtil;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.InputValidator;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.ui.KeyboardView;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.LoadingDialog;
import com.zenbevio.secure.widget.dialogs.BankListDialog;
import com.zenbevio.secure.widget.dialogs.DialogCallback;
import com.zenbevio.secure.widget.dialogs.DialogFactory;
import com.zenbevio.secure.widget.dialogs.ExpiryDatePicker;
import com.zenbevio.secure.widget.dialogs.ListDialog;
import com.zenbevio.secure.widget.dialogs.MaskedPhoneDialog;
import com.zenbevio.secure.widget.dialogs.PhoneVerifyDialog;
import com.zenbevio.secure.widget.dialogs.SecureDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and the focus listener for the five timed
 * inputs. Most fields are package-private so the helper classes built with this page as an
 * argument can read and change them.
 */
public class BankCardPage extends BasePage
        implements OnClickListener, OnFocusChangeListener {

    /**
     * Required card length copied from the matched BankItem; validateInput compares it with the
     * typed length unless autoMatched is set.
     */
    String bankLimit;
    private com.zenbevio.secure.model.PaymentSession session;
    com.zenbevio.secure.model.BankConfig bankConfig;
    com.zenbevio.secure.model.OrderInfo userCardInfo;
    SecureDialog alertDialog;
    LoadingDialog progressHelper;
    LoadingDialog.ProgressListener progressCallback;
    final Calendar calendar;
    private Dialog datePickerDialog;
    /**
     * Candidate banks searched by matchBankByCardNo; queryBankByCardNo sets it back to null before
     * each new query.
     */
    List bankItems;
    PhoneVerifyDialog bankPicker;
    /**
     * When true, a failed match shows no toast and changes nothing, and the card length is not
     * checked against bankLimit.
     */
    boolean autoMatched;
    BankItem selectedBank;
    /**
     * Unmasked preset name; the input shows only its masked form, so validateInput and
     * buildBankCard swap this value back in while the input still equals that mask.
     */
    private String holderNameValue;
    private String idNoValue;
    /**
     * Holds "0" or "1"; "1" makes showBank rebuild the row layout and then clear the flag, and the
     * value is also sent as the fourth argument of both requests.
     */
    String bankSelectedFlag;
    com.zenbevio.secure.request.QueryRequest bankQueryTask;
    /**
     * BIN from an earlier query; an equal BIN is not queried again, and the value is cleared once
     * the card has fewer than ten digits.
     */
    String lastQueriedBin;
    MaskedPhoneDialog bankSelectDialog;
    String bankType;
    List supportBanks;
    DialogCallback confirmDialog;
    /**
     * List of maps, one per time a timed field loses focus, created in bindListeners and wrapped
     * by buildRecordsJson.
     */
    private List inputRecords;
    /**
     * Timing text for the field that has focus, made of "name|ms" entries joined by "&" and
     * cleared by addInputRecord.
     */
    private StringBuilder inputTrace;
    long traceStartTime;
    /**
     * Set when a field gains focus so the first recordInput entry gets no leading "&".
     */
    private boolean traceSeparatorPending;
    boolean fieldFilled;
    private JSONObject recordsJson;
    /**
     * Set in onStart and before each startPage call, cleared in onPause.
     */
    boolean leavingPage;
    boolean cardNoFocused;
    /**
     * ReplyHandler bound to this page; showBank posts message 1 to it.
     */
    Handler handler;
    EditText cardNoInput;
    EditText holderNameInput;
    EditText idNoInput;
    TextView expiryInput;
    EditText cvv2Input;
    EditText mobileInput;
    com.zenbevio.secure.widget.AuthCodeView authCodeInput;
    private KeyboardView keyboardView;
    View bankInfoLayout;
    View bankHintLayout;
    private LinearLayout inputContainer;
    private LinearLayout buttonContainer;
    private View nameRowLayout;
    View idRowLayout;
    View expiryRowLayout;
    private View cvv2RowLayout;
    private View mobileRowLayout;
    private ImageView cardHelpIcon;
    private ImageView nameHelpIcon;
    private ImageView idHelpIcon;
    private ImageView expiryHelpIcon;
    private ImageView mobileHelpIcon;
    private TextView headerTitle;
    private TextView headerSubtitle;
    private TextView bankNameView;
    private TextView bankSelectView;
    private TextView cardTypeLabel;
    private TextView bankPickLink;
    TextView extraHintView;
    private TextView bankSupportLink;
    private TextView helpHintLink;
    TextView feeHint;
    private View supportLayout;
    private TextView limitHint;
    private ImageView creditTimeIcon;
    private ImageView cvv2Icon;
    Button payButton;
    private Button sendAuthCodeButton;

    /**
     * progressHelper stays null until onCreate, and the trace collections stay null until
     * bindListeners, so neither may be used before those run.
     */
    public BankCardPage() {
        progressHelper = null;
        progressCallback = new ProgressCallback(this);
        calendar = Calendar.getInstance();
        bankItems = null;
        bankPicker = null;
        autoMatched = false;
        holderNameValue = "";
        idNoValue = "";
        bankSelectedFlag = "0";
        bankQueryTask = null;
        lastQueriedBin = "";
        bankSelectDialog = null;
        bankType = "0";
        supportBanks = null;
        inputRecords = null;
        inputTrace = null;
        traceStartTime = 0L;
        traceSeparatorPending = false;
        fieldFilled = false;
        recordsJson = null;
        leavingPage = false;
        cardNoFocused = false;
        handler = new ReplyHandler(this);
    }

    /**
     * The mode i is passed on to showBankName, where 1 writes the bank info line and 2 writes the
     * selector text. Rows come from the bank's flag string: index 1 or a preset account name shows
     * the name row, index 5 shows the expiry row and index 6 the id row. For "0100011" all three
     * rows are shown, and for "0000000" only the name row appears, and only if accountName is not
     * empty.
     */
    void showBank(BankItem bankitem, int i) {
        selectedBank = bankitem;
        // A flag of "1" means earlier rows may have been reordered, so the fixed order is restored
        // before visibility is set again.
        if (bankSelectedFlag.equals("1")) {
            resetLayouts();
            bankSelectedFlag = "0";
        }
        // Any auth code typed for the previous bank is cleared.
        authCodeInput.setText("");
        showBankName(bankitem, i);
        inputContainer.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        String s = BankSupportCache.getBankPara(bankConfig, bankitem);
        if (((s == null || s.length() < 2 || s.charAt(1) != '1') && ImageLoader.isEmpty(userCardInfo.accountName)))
            nameRowLayout.setVisibility(View.GONE);
        else
            nameRowLayout.setVisibility(View.VISIBLE);
        if (s == null || s.length() < 6 || s.charAt(5) != '1')
            expiryRowLayout.setVisibility(View.GONE);
        else
            expiryRowLayout.setVisibility(View.VISIBLE);
        if (s == null || s.length() < 7 || s.charAt(6) != '1')
            idRowLayout.setVisibility(View.GONE);
        else
            idRowLayout.setVisibility(View.VISIBLE);
        if (userCardInfo != null) {
            // Both branches prefill the name (if its row is visible) and the masked id number;
            // when flagModify or payType is "1", the fields are also made non-focusable.
            if (!userCardInfo.flagModify.equals("1") && !userCardInfo.payType.equals("1")) {
                if (nameRowLayout.getVisibility() == View.VISIBLE) {
                    holderNameValue = userCardInfo.accountName;
                    fieldFilled = true;
                    holderNameInput.setText(ImageLoader.maskName(holderNameValue));
                }
                idNoValue = userCardInfo.idNo;
                fieldFilled = true;
                idNoInput.setText(ImageLoader.maskIdNo(idNoValue));
            } else {
                if (nameRowLayout.getVisibility() == View.VISIBLE) {
                    holderNameValue = userCardInfo.accountName;
                    fieldFilled = true;
                    holderNameInput.setText(ImageLoader.maskName(holderNameValue));
                }
                idNoValue = userCardInfo.idNo;
                fieldFilled = true;
                idNoInput.setText(ImageLoader.maskIdNo(idNoValue));
                // Preset identity data cannot be edited
                nameRowLayout.setOnKeyListener(null);
                nameRowLayout.setFocusable(false);
                holderNameInput.setOnKeyListener(null);
                holderNameInput.setFocusable(false);
                idNoInput.setOnKeyListener(null);
                idNoInput.setFocusable(false);
            }
        }
        // Message 1 is queued after all row visibility is set, so the handler sees the final
        // layout.
        handler.obtainMessage(1).sendToTarget();
    }

    // Bits of the binary flag string select extra rows that must be shown
    private void showExtraRows(boolean flag, String s) {
        if (com.zenbevio.secure.images.ImageLoader.isEmpty(s)) {
            return;
        }
        View view = null;
        int i = Integer.parseInt(s, 2);
        if ((i & 64) != 0 && nameRowLayout.getVisibility() == View.GONE) {
            inputContainer.removeView(nameRowLayout);
            inputContainer.addView(nameRowLayout);
            nameRowLayout.setVisibility(0);
            view = holderNameInput;
        }
        if ((i & 4) != 0 && expiryRowLayout.getVisibility() == View.GONE) {
            inputContainer.removeView(expiryRowLayout);
            inputContainer.addView(expiryRowLayout);
            expiryRowLayout.setVisibility(0);
            if (view == null) {
                view = expiryRowLayout;
            }
        }
        if ((i & 2) != 0 && idRowLayout.getVisibility() == View.GONE) {
            inputContainer.removeView(idRowLayout);
            inputContainer.addView(idRowLayout);
            idRowLayout.setVisibility(0);
        }
        if (view != null && flag)
            view.requestFocus();
    }

    /**
     * Both focusable flags are set first because prefilled fields may have been made
     * non-focusable, and requestFocus is ignored on such a view.
     */
    void focusView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Any mode other than 1 or 2 changes nothing. A cardType of "1" picks the first label and any
     * other value picks the other one; two spaces separate name and label.
     */
    private void showBankName(BankItem bankitem, int i) {
        if (i == 1) {
            bankInfoLayout.setVisibility(View.VISIBLE);
            String typeLabel = bankitem.cardType.equals("1") ? Strings.cardTypeOneLabel : Strings.cardTypeOtherLabel;
            TextView nameView = bankNameView;
            StringBuilder nameBuilder = new StringBuilder(String.valueOf(bankitem.bankName));
            String nameText = nameBuilder.append("  ").append(typeLabel).toString();
            nameView.setText(nameText);
        } else if (i == 2) {
            String typeLabel = bankitem.cardType.equals("1") ? Strings.cardTypeOneLabel : Strings.cardTypeOtherLabel;
            TextView selectView = bankSelectView;
            StringBuilder nameBuilder = new StringBuilder(String.valueOf(bankitem.bankName));
            String nameText = nameBuilder.append("  ").append(typeLabel).toString();
            selectView.setText(nameText);
        }
    }

    private void requestBankSupport(String s) {
        com.zenbevio.secure.request.BaseRequestTask task;
        // The request gets the bank code and is started with no arguments.
        task = new BankSupportRequest(this, activity, null, session, s);
        if (task != null) {
            task.start(new String[0]);
        }
    }

    /**
     * Reads characters 0, 1, 3 and 4 of the string to show the card, name, id and expiry help
     * icons, so a non-empty string needs at least five characters. The help link is shown whenever
     * the string is not empty.
     */
    void showHelpIcons(String s) {
        if (com.zenbevio.secure.images.ImageLoader.isEmpty(s)) {
            return;
        }
        Drawable drawable = com.zenbevio.secure.images.ImageLoader.getDrawable(activity, "ll_help_hint");
        if (s.charAt(0) == '1') {
            cardHelpIcon.setVisibility(View.VISIBLE);
            cardHelpIcon.setImageDrawable(drawable);
        }
        if (s.charAt(1) == '1') {
            nameHelpIcon.setVisibility(View.VISIBLE);
            nameHelpIcon.setImageDrawable(drawable);
        }
        if (s.charAt(3) == '1') {
            idHelpIcon.setVisibility(View.VISIBLE);
            idHelpIcon.setImageDrawable(drawable);
        }
        if (s.charAt(4) == '1') {
            expiryHelpIcon.setVisibility(View.VISIBLE);
            expiryHelpIcon.setImageDrawable(drawable);
            expiryHelpIcon.setOnClickListener(this);
        }
        helpHintLink.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the entry keyed by bank code followed by card type, so code "ABC" with type "1"
     * uses key "ABC1". It returns true only when the entry exists, has at least seven characters
     * and has '1' at index i; it is false when bankParams is null.
     */
    boolean hasFlag(int i) {
        if (bankConfig.bankParams == null) {
            return false;
        }
        String s = (String) bankConfig.bankParams.get((new StringBuilder(String.valueOf(selectedBank.bankCode))).append(selectedBank.cardType).toString());
        return s != null && s.length() >= 7 && s.charAt(i) == '1';
    }

    // Appends "field|elapsed ms" to the trace of the focused input
    final void recordInput(String s) {
        if (!traceSeparatorPending) {
            inputTrace.append("&");
        } else {
            traceSeparatorPending = false;
        }
        inputTrace.append(s);
        inputTrace.append("|");
        inputTrace.append(System.currentTimeMillis() - traceStartTime);
    }

    /**
     * Stores the field key with its trace, spaces removed, and then empties the trace, so each
     * record covers a single focus period.
     */
    private void addInputRecord(String s) {
        Map map = new HashMap();
        map.put("input", s);
        map.put("fk_data", inputTrace.toString().replace(" ", ""));
        inputRecords.add(map);
        inputTrace.setLength(0);
    }

    /**
     * The record list and trace builder are created before any focus listener is set, since
     * onFocusChange writes to them. The expiry text view has its own focus listener and so is not
     * timed.
     */
    private void bindListeners() {
        keyboardView.setOnkbdStateListener(new KeyboardStateListener(this));
        inputRecords = new ArrayList();
        inputTrace = new StringBuilder();
        cardNoInput.addTextChangedListener(new CardNumberFormatWatcher(this));
        cardNoInput.setOnEditorActionListener(new ImeActionListener(this));
        holderNameInput.addTextChangedListener(new AutoFillTextWatcher(this));
        idNoInput.addTextChangedListener(new IdNumberTextWatcher(this));
        expiryInput.setOnFocusChangeListener(new FocusRefreshListener(this));
        expiryInput.addTextChangedListener(new SoftInputFocusWatcher(this));
        cvv2Input.addTextChangedListener(new ThreeDigitWatcher2(this));
        mobileInput.addTextChangedListener(new MobileFormatWatcher(this));
        authCodeInput.addTextChangedListener(new FieldTextWatcher(this));
        bankPickLink.setOnClickListener(this);
        bankSelectView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        sendAuthCodeButton.setOnClickListener(this);
        expiryInput.setOnClickListener(this);
        cardHelpIcon.setOnClickListener(this);
        nameHelpIcon.setOnClickListener(this);
        idHelpIcon.setOnClickListener(this);
        expiryHelpIcon.setOnClickListener(this);
        mobileHelpIcon.setOnClickListener(this);
        bankSupportLink.setOnClickListener(this);
        helpHintLink.setOnClickListener(this);
        supportLayout.setOnClickListener(this);
        creditTimeIcon.setOnClickListener(this);
        cvv2Icon.setOnClickListener(this);
        cardNoInput.setOnFocusChangeListener(this);
        holderNameInput.setOnFocusChangeListener(this);
        idNoInput.setOnFocusChangeListener(this);
        mobileInput.setOnFocusChangeListener(this);
        authCodeInput.setOnFocusChangeListener(this);
    }

    /**
     * A preset card number from the order wins over the typed one. On a match, the bank support
     * request starts, the bank is shown in mode 1 and its card length is kept for validation.
     * Without a match, and only while autoMatched is false, a toast is shown; ten or more digits
     * keep the bank info line via showFirstBank and resetFields, and fewer digits clear
     * everything.
     */
    final void matchBankByCardNo() {
        String s;
        BankItem bankitem;
        if (!com.zenbevio.secure.images.ImageLoader.isEmpty(userCardInfo.cardNo))
            s = userCardInfo.cardNo;
        else
            s = cardNoInput.getText().toString().replace(" ", "");
        if (s == null || s.length() <= 0)
            return;
        bankitem = com.zenbevio.secure.images.BankListUtils.findByCardNo(bankItems, s);
        if (bankitem != null) {
            requestBankSupport(bankitem.bankCode);
            showBank(bankitem, 1);
            bankHintLayout.setVisibility(View.GONE);
            bankLimit = bankitem.cardLength;
            return;
        }
        if (!autoMatched) {
            Toast.makeText(activity, Strings.bankNotFound, 1).show();
            if (s.length() >= 10) {
                showFirstBank();
                resetFields();
                return;
            }
            resetBankState();
        }
    }

    /**
     * Unlike resetFields, this also hides the bank info line.
     */
    private void resetBankState() {
        bankInfoLayout.setVisibility(View.GONE);
        bankHintLayout.setVisibility(View.GONE);
        nameRowLayout.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        bankSelectView.setText(Strings.selectBankHint);
        cvv2Input.setText("");
        extraHintView.setText("");
        extraHintView.setVisibility(View.GONE);
        bankSelectedFlag = "0";
    }

    /**
     * Same as resetBankState except that bankInfoLayout keeps its visibility, so a name written by
     * showFirstBank stays on screen.
     */
    private void resetFields() {
        bankHintLayout.setVisibility(View.GONE);
        nameRowLayout.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        bankSelectView.setText(Strings.selectBankHint);
        cvv2Input.setText("");
        extraHintView.setText("");
        extraHintView.setVisibility(View.GONE);
        bankSelectedFlag = "0";
    }

    /**
     * One candidate is shown with its type label. Several candidates of one bank and one card type
     * show the first with its label; one bank with mixed types shows only the bank name; different
     * banks show nothing.
     */
    final void showFirstBank() {
        if (bankItems != null) {
            int bankCount = bankItems.size();
            if (bankCount > 0) {
                BankItem bankitem = (BankItem) bankItems.get(0);
                if (1 != bankCount) {
                    if (!com.zenbevio.secure.images.BankListUtils.isSameBank(bankItems))
                        return;
                    if (!com.zenbevio.secure.images.BankListUtils.isSameCardType(bankItems)) {
                        bankInfoLayout.setVisibility(View.VISIBLE);
                        String bankName = bankitem.bankName;
                        bankNameView.setText(bankName);
                        return;
                    }
                }
                showBankName(bankitem, 1);
            }
        }
    }

    /**
     * Restores the fixed child order name, cvv2, id, expiry, mobile, hint, undoing the appends
     * made by showExtraRows. Only the name, id, expiry and hint views are hidden; the cvv2 and
     * mobile rows keep their visibility.
     */
    private void resetLayouts() {
        if (inputContainer != null) {
            inputContainer.removeAllViews();
            inputContainer.addView(nameRowLayout);
            inputContainer.addView(cvv2RowLayout);
            inputContainer.addView(idRowLayout);
            inputContainer.addView(expiryRowLayout);
            inputContainer.addView(mobileRowLayout);
            inputContainer.addView(extraHintView);
        }
        nameRowLayout.setVisibility(View.GONE);
        idRowLayout.setVisibility(View.GONE);
        expiryRowLayout.setVisibility(View.GONE);
        extraHintView.setVisibility(View.GONE);
    }

    /**
     * Controls sendAuthCodeButton, not the pay button: it is enabled only when validateInput
     * passes and a code is typed. validateInput may show a toast and clear hidden fields on each
     * call.
     */
    final void updatePayEnabled() {
        String s = authCodeInput.getText().toString().replace(" ", "");
        Button button = sendAuthCodeButton;
        boolean flag;
        if (validateInput() && !com.zenbevio.secure.images.ImageLoader.isEmpty(s))
            flag = true;
        else
            flag = false;
        button.setEnabled(flag);
    }

    /**
     * The pay button is enabled only while the loader is idle and every field needed by the
     * visible rows has text. The id and mobile fields are always needed, the name only with its
     * row visible, and the cvv2 only with the expiry row visible.
     */
    final void updateSubmitEnabled() {
        String s = holderNameInput.getText().toString().replace(" ", "");
        String s1 = idNoInput.getText().toString().replace(" ", "");
        String s2 = mobileInput.getText().toString().replace(" ", "");
        String s3 = cvv2Input.getText().toString().replace(" ", "");
        if (progressHelper.isIdle()) {
            if (nameRowLayout.getVisibility() == View.VISIBLE && expiryRowLayout.getVisibility() == View.VISIBLE) {
                if (!ImageLoader.isEmpty(s) && !ImageLoader.isEmpty(s1) && !ImageLoader.isEmpty(s2) && !ImageLoader.isEmpty(s3)) {
                    payButton.setEnabled(true);
                    return;
                }
            } else if (nameRowLayout.getVisibility() == View.VISIBLE && expiryRowLayout.getVisibility() == View.GONE) {
                if (!ImageLoader.isEmpty(s) && !ImageLoader.isEmpty(s1) && !ImageLoader.isEmpty(s2)) {
                    payButton.setEnabled(true);
                    return;
                }
            } else if (nameRowLayout.getVisibility() == View.GONE && expiryRowLayout.getVisibility() == View.VISIBLE) {
                if (!ImageLoader.isEmpty(s1) && !ImageLoader.isEmpty(s2) && !ImageLoader.isEmpty(s3)) {
                    payButton.setEnabled(true);
                    return;
                }
            } else {
                // Reached only when neither row is exactly VISIBLE or GONE (one is INVISIBLE); the
                // button state is then left unchanged.
                if (nameRowLayout.getVisibility() != View.GONE || expiryRowLayout.getVisibility() != View.GONE)
                    return;
                if (!ImageLoader.isEmpty(s1) && !ImageLoader.isEmpty(s2)) {
                    payButton.setEnabled(true);
                    return;
                }
            }
        }
        payButton.setEnabled(false);
    }

    /**
     * Checks run in this order: name, cvv2, card length, id number, mobile. The first failure
     * shows one toast and returns false, except an empty cvv2, which fails with no toast. Hidden
     * name and cvv2 inputs are cleared as a side effect.
     */
    private boolean validateInput() {
        String s = cardNoInput.getText().toString().replace(" ", "");
        int i = s.length();
        String s1;
        String s2;
        String s3;
        String s4;
        String s5;
        if (com.zenbevio.secure.images.ImageLoader.maskName(holderNameValue).equals(holderNameInput.getText().toString().replace(" ", "")))
            s1 = holderNameValue;
        else
            s1 = holderNameInput.getText().toString().replace(" ", "");
        // Compared without case, so a masked id typed back with a lower-case letter still maps to
        // the stored value.
        if (com.zenbevio.secure.images.ImageLoader.maskIdNo(idNoValue).equalsIgnoreCase(idNoInput.getText().toString().replace(" ", "")))
            s2 = idNoValue;
        else
            s2 = idNoInput.getText().toString().replace(" ", "");
        s3 = mobileInput.getText().toString().replace(" ", "");
        s4 = cvv2Input.getText().toString().replace(" ", "");
        if (nameRowLayout.getVisibility() == View.VISIBLE) {
            if (!InputValidator.isChineseName(s1)) {
                s5 = Strings.invalidName;
                com.zenbevio.secure.images.ImageLoader.showToast(activity, s5, 0);
                return false;
            }
        } else {
            holderNameInput.setText("");
        }
        if (expiryRowLayout.getVisibility() != View.VISIBLE) {
            cvv2Input.setText("");
        } else {
            if (com.zenbevio.secure.images.ImageLoader.isEmpty(s4))
                return false;
            if (s4.length() != 3) {
                s5 = Strings.invalidCvv2;
                com.zenbevio.secure.images.ImageLoader.showToast(activity, s5, 0);
                return false;
            }
        }
        // Length must be 14 to 19, and must also equal bankLimit when one is set and autoMatched
        // is false; with bankLimit "16", a 19-digit card fails here.
        if (i < 14 || i > 19 || !autoMatched && !com.zenbevio.secure.images.ImageLoader.isEmpty(bankLimit) && i != Integer.valueOf(bankLimit).intValue()) {
            s5 = Strings.invalidCardNo;
            com.zenbevio.secure.images.ImageLoader.showToast(activity, s5, 0);
            return false;
        }
        if (!IdCardUtil.isValidIdCard(s2)) {
            s5 = Strings.invalidIdNo;
            com.zenbevio.secure.images.ImageLoader.showToast(activity, s5, 0);
            return false;
        }
        if (InputValidator.isPhoneNumber(s3))
            return true;
        s5 = Strings.invalidMobile;
        com.zenbevio.secure.images.ImageLoader.showToast(activity, s5, 0);
        return false;
    }

    /**
     * Shows the goods name and the order amount followed by the amount suffix.
     */
    private void fillHeader() {
        headerTitle.setText(session.getOrderInfo().goodsName);
        headerSubtitle.setText((new StringBuilder(String.valueOf(session.getOrderInfo().orderAmount))).append(Strings.amountSuffix).toString());
    }

    /**
     * Needs userCardInfo, so it must run after onCreate has read the session.
     */
    private void bindViews() {
        keyboardView = (KeyboardView) findView(ResIds.keyboardView);
        bankInfoLayout = findView(ResIds.bankInfoLayout);
        bankHintLayout = findView(ResIds.bankHintLayout);
        inputContainer = (LinearLayout) findView(ResIds.inputContainer);
        buttonContainer = (LinearLayout) findView(ResIds.buttonContainer);
        nameRowLayout = findView(ResIds.nameRowLayout);
        idRowLayout = findView(ResIds.idRowLayout);
        expiryRowLayout = findView(ResIds.expiryRowLayout);
        cvv2RowLayout = findView(ResIds.cvv2RowLayout);
        mobileRowLayout = findView(ResIds.mobileRowLayout);
        headerTitle = (TextView) findView(ResIds.headerTitle);
        headerSubtitle = (TextView) findView(ResIds.headerSubtitle);
        bankPickLink = (TextView) findView(ResIds.bankPickLink);
        extraHintView = (TextView) findView(ResIds.extraHintView);
        String pickText;
        SpannableString spannablestring;
        int i;
        int j;
        TextView textview;
        String s1;
        String s2;
        String s3;
        if (userCardInfo.payType.equals("1"))
            pickText = Strings.bankPickTextTypeOne;
        else
            pickText = Strings.bankPickText;
        spannablestring = new SpannableString(pickText);
        i = com.zenbevio.secure.images.ImageLoader.getColor(activity, "ll_stand_blue_color");
        j = spannablestring.length();
        // Only the text from index 2 to the end is colored, so the first two characters keep the
        // default color.
        spannablestring.setSpan(new ForegroundColorSpan(i), 2, j, 33);
        bankPickLink.setText(spannablestring);
        expiryInput = (TextView) findView(ResIds.expiryInput);
        // Calendar months start at zero, so one is added and single digits are padded: month 3
        // becomes "03". The format gets the month first and the year second.
        i = calendar.get(1);
        j = 1 + calendar.get(2);
        if (j < 10) {
            StringBuilder stringbuilder = new StringBuilder("0");
            s1 = stringbuilder.append(j).toString();
        } else {
            StringBuilder stringbuilder1 = new StringBuilder();
            s1 = stringbuilder1.append(j).toString();
        }
        textview = expiryInput;
        s2 = Strings.expiryDateFormat;
        Locale locale = Locale.getDefault();
        Object aobj[] = new Object[2];
        aobj[0] = s1;
        StringBuilder stringbuilder2 = new StringBuilder();
        s3 = stringbuilder2.append(i).toString();
        aobj[1] = s3;
        String s4 = String.format(locale, s2, aobj);
        textview.setText(s4);
        bankNameView = (TextView) findView(ResIds.bankNameView);
        bankSelectView = (TextView) findView(ResIds.bankSelectView);
        cardHelpIcon = (ImageView) findView(ResIds.cardHelpIcon);
        nameHelpIcon = (ImageView) findView(ResIds.nameHelpIcon);
        idHelpIcon = (ImageView) findView(ResIds.idHelpIcon);
        expiryHelpIcon = (ImageView) findView(ResIds.expiryHelpIcon);
        cardNoInput = (EditText) findView(ResIds.cardNoInput);
        holderNameInput = (EditText) findView(ResIds.holderNameInput);
        idNoInput = (EditText) findView(ResIds.idNoInput);
        cvv2Input = (EditText) findView(ResIds.cvv2Input);
        mobileInput = (EditText) findView(ResIds.mobileInput);
        authCodeInput = (com.zenbevio.secure.widget.AuthCodeView) findView(ResIds.authCodeInput);
        payButton = (Button) findView(ResIds.payButton);
        sendAuthCodeButton = (Button) findView(ResIds.sendAuthCodeButton);
        mobileHelpIcon = (ImageView) findView(ResIds.mobileHelpIcon);
        cardTypeLabel = (TextView) findView(ResIds.cardTypeLabel);
        bankSupportLink = (TextView) findView(ResIds.bankSupportLink);
        TextView supportLinkView = bankSupportLink;
        s2 = Strings.bankSupportFormat;
        Locale supportLocale = Locale.getDefault();
        Object supportFormatArgs[] = new Object[1];
        // The support link text shows the cached count of supported banks for this partner.
        supportFormatArgs[0] = com.zenbevio.secure.images.BankSupportCache.getCacheBankCount(activity, userCardInfo.partnerId);
        s4 = String.format(supportLocale, s2, supportFormatArgs);
        supportLinkView.setText(s4);
        helpHintLink = (TextView) findView(ResIds.helpHintLink);
        supportLayout = findView(ResIds.supportLayout);
        feeHint = (TextView) findView(ResIds.feeHint);
        limitHint = (TextView) findView(ResIds.limitHint);
        creditTimeIcon = (ImageView) findView(ResIds.creditTimeIcon);
        cvv2Icon = (ImageView) findView(ResIds.cvv2Icon);
        updateHintText();
    }

    /**
     * payType "3" shows the support layout, sets the limit hint, widens it by 20 and returns
     * early. Every other value sets its own label and hides the support layout.
     */
    private void updateHintText() {
        TextView labelView;
        String label;
        if (userCardInfo.payType.equals("1")) {
            labelView = cardTypeLabel;
            label = Strings.payTypeOneLabel;
        } else
        if (userCardInfo.payType.equals("2")) {
            labelView = cardTypeLabel;
            label = Strings.payTypeTwoLabel;
        } else
        if (userCardInfo.payType.equals("3")) {
            cardTypeLabel.setText(Strings.payTypeThreeLabel);
            supportLayout.setVisibility(View.VISIBLE);
            limitHint.setText(Strings.limitHintText);
            android.view.ViewGroup.LayoutParams layoutparams = limitHint.getLayoutParams();
            layoutparams.width = 20 + layoutparams.width;
            return;
        } else {
            labelView = cardTypeLabel;
            label = Strings.payTypeDefaultLabel;
        }
        labelView.setText(label);
        supportLayout.setVisibility(View.GONE);
    }

    private void showBankPicker() {
        BankListDialog banklistdialog = new BankListDialog(activity, supportBanks, session);
        banklistdialog.open();
    }

    /**
     * Returns the first ten digits, or the whole number when it is shorter: "1234567890123456"
     * becomes "1234567890".
     */
    final String getBinPrefix() {
        String s;
        if (!com.zenbevio.secure.images.ImageLoader.isEmpty(userCardInfo.cardNo))
            s = userCardInfo.cardNo;
        else
            s = cardNoInput.getText().toString().replace(" ", "");
        if (s.length() >= 10)
            s = s.substring(0, 10);
        return s;
    }

    /**
     * Wraps the records as {"records": [...]}. When inputRecords is null, recordsJson keeps its
     * previous value, which starts as null.
     */
    private void buildRecordsJson() {
        if (inputRecords != null) {
            JSONArray jsonarray = new JSONArray(inputRecords);
            recordsJson = new JSONObject();
            try {
                recordsJson.putOpt("records", jsonarray);
                return;
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
    }

    /**
     * Order matters: the session supplies bankConfig and userCardInfo before bindViews reads them,
     * views exist before fillHeader and bindListeners, and the loader listener is attached last.
     */
    @Override
    public void onCreate(Bundle bundle) {
        session = com.zenbevio.secure.images.PaySessionRegistry.get(activity.callingPid);
        bankConfig = session.getBankSupport();
        userCardInfo = session.getOrderInfo();
        KeyboardView keyboardview = new KeyboardView(activity);
        activity.setContentView(keyboardview);
        bindViews();
        fillHeader();
        bindListeners();
        progressHelper = LoadingDialog.getInstance(4);
        LoadingDialog loadingdialog = progressHelper;
        LoadingDialog.ProgressListener progresslistener = progressCallback;
        loadingdialog.setListener(progresslistener);
    }

    /**
     * Skips a BIN already in flight or the one last queried. Otherwise it clears the candidates,
     * cancels any running query and starts a new one with the BIN and "1".
     */
    public void queryBankByCardNo(String s) {
        if (bankQueryTask != null && bankQueryTask.bin.equals(s))
            return;
        if (lastQueriedBin.equals(s))
            return;
        bankItems = null;
        if (bankQueryTask != null) {
            bankQueryTask.cancel(true);
            bankQueryTask = null;
        }
        bankQueryTask = new BankQueryRequest(this, activity, session, 0);
        String as[] = new String[2];
        as[0] = s;
        as[1] = "1";
        bankQueryTask.start(as);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestore(Bundle bundle) {
        // A preset card number is shown masked and locked so it cannot be edited.
        if (!com.zenbevio.secure.images.ImageLoader.isEmpty(userCardInfo.cardNo)) {
            EditText edittext = cardNoInput;
            String s = com.zenbevio.secure.images.ImageLoader.maskCardNo(userCardInfo.cardNo);
            edittext.setText(s);
            cardNoInput.setOnKeyListener(null);
            cardNoInput.setFocusable(false);
        }
    }

    @Override
    public void onPause() {
        leavingPage = false;
    }

    @Override
    public void onDestroy() {
        ImageLoader.dismissDialog(alertDialog);
        if (bankSelectDialog != null && bankSelectDialog.isShowing())
            bankSelectDialog.dismiss();
        if (bankPicker != null && bankPicker.isShowing())
            bankPicker.dismiss();
        if (datePickerDialog != null && datePickerDialog.isShowing())
            datePickerDialog.dismiss();
    }

    /**
     * Ten or more digits start a query on the first ten; a flag of "1" with a chosen bank redraws
     * it. Fewer digits clear lastQueriedBin, so typing the same prefix again queries again, and
     * reset the bank area. A running loader is stopped either way.
     */
    protected void onCardNoSettled() {
        String s;
        if (!com.zenbevio.secure.images.ImageLoader.isEmpty(userCardInfo.cardNo))
            s = userCardInfo.cardNo;
        else
            s = cardNoInput.getText().toString().replace(" ", "");
        if (s.length() >= 10) {
            queryBankByCardNo(s.substring(0, 10));
            if (bankSelectedFlag.equals("1") && selectedBank != null)
                showBank(selectedBank, 1);
        } else {
            lastQueriedBin = "";
            resetBankState();
        }
        if (!progressHelper.isIdle()) {
            progressHelper.stop();
        }
    }

    /**
     * Builds the card from the visible fields; hidden expiry and name rows give an empty date and
     * cvv2, and the order's account name.
     */
    public BankCard buildBankCard() {
        BankCard bankcard;
        String s;
        String s1;
        String s2;
        String s3;
        String s4;
        String s5;
        bankcard = new BankCard();
        if (!ImageLoader.isEmpty(userCardInfo.cardNo))
            s = userCardInfo.cardNo;
        else
            s = cardNoInput.getText().toString().replace(" ", "");
        s1 = holderNameInput.getText().toString().replace(" ", "");
        s2 = idNoInput.getText().toString().replace(" ", "");
        s3 = mobileInput.getText().toString().replace(" ", "");
        s4 = expiryInput.getText().toString().replace(" ", "");
        s5 = cvv2Input.getText().toString().replace(" ", "");
        // Expiry is sent as two year digits followed by the month
        if (expiryRowLayout.getVisibility() == View.VISIBLE) {
            // Takes the two characters just before the last one and then the first two characters;
            // for text of length 8, indexes 5 and 6 are followed by indexes 0 and 1.
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(s4.substring(s4.length() - 3, -1 + s4.length())));
            String s6 = s4.substring(0, 2);
            s4 = stringbuilder.append(s6).toString();
        } else {
            s4 = "";
        }
        bankcard.validDate = s4;
        if (expiryRowLayout.getVisibility() == View.VISIBLE)
            bankcard.cvv2 = s5;
        else
            bankcard.cvv2 = "";
        // While the name input still shows the mask of the preset name, the unmasked value is
        // sent.
        if (nameRowLayout.getVisibility() == View.VISIBLE) {
            if (ImageLoader.maskName(holderNameValue).equals(s1))
                s1 = holderNameValue;
        } else {
            userCardInfo.payType.equals("1");
            s1 = userCardInfo.accountName;
        }
        bankcard.acctName = s1;
        bankcard.bankName = selectedBank.bankName;
        bankcard.bankCode = selectedBank.bankCode;
        bankcard.cardType = selectedBank.cardType;
        bankcard.cardNo = s;
        // The stored id number is sent when the input equals its mask, ignoring case.
        if (ImageLoader.maskIdNo(idNoValue).equalsIgnoreCase(s2))
            s2 = idNoValue;
        bankcard.idNo = s2;
        bankcard.phone = s3;
        bankcard.bankType = bankType;
        return bankcard;
    }

    @Override
    public void onStart() {
        super.onStart();
        leavingPage = true;
    }

    /**
     * Reads the year as the four characters before the last one and the month as the first two;
     * for text of length 8 that is indexes 3 to 6 and 0 to 1. The dialog is only reopened if it is
     * not already showing.
     */
    public void showDatePicker() {
        String s;
        s = expiryInput.getText().toString().trim();
        int i = Integer.parseInt(s.substring(s.length() - 5, -1 + s.length()));
        int j = Integer.parseInt(s.substring(0, 2));
        if (datePickerDialog == null || !datePickerDialog.isShowing()) {
            datePickerDialog = ExpiryDatePicker.showExpiryPicker(activity, i, j, new DatePickListener2(this));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == bankPickLink) {
            showBankPicker();
            return;
        }
        if (view == payButton) {
            // Nothing is sent unless validation passes. The loader starts before the request, so
            // updateSubmitEnabled keeps the pay button disabled while it runs.
            if (validateInput()) {
                progressHelper.start();
                BankCard bankcard = buildBankCard();
                String s = ImageLoader.cardNoTail(bankcard.cardNo);
                String s1 = session.getOrderInfo().orderAmount;
                // The auth code view gets the card tail and order amount before the submission
                // starts.
                authCodeInput.setPaymentInfo(s, s1);
                buildRecordsJson();
                JSONObject jsonobject = recordsJson;
                CardSubmitRequest cardsubmitrequest = new CardSubmitRequest(this, activity, session, bankcard, 0, jsonobject);
                // Arguments are the bank support token, two empty strings and the bank selected
                // flag.
                String as[] = new String[4];
                String s2 = session.getBankSupport().token;
                as[0] = s2;
                as[1] = "";
                as[2] = "";
                as[3] = bankSelectedFlag;
                cardsubmitrequest.start(as);
            }
            return;
        }
        if (view == sendAuthCodeButton) {
            String s3 = authCodeInput.getText().toString().replace(" ", "");
            String s4 = Strings.authCodeRequestText;
            BankCard bankcard1 = buildBankCard();
            // Unlike payment, this path does not call validateInput; the typed code travels as the
            // third argument.
            AuthCodeRequest authcoderequest = new AuthCodeRequest(this, activity, session, bankcard1, s4, bankcard1);
            String as1[] = new String[4];
            String s5 = session.getBankSupport().token;
            as1[0] = s5;
            as1[1] = "";
            as1[2] = s3;
            as1[3] = bankSelectedFlag;
            authcoderequest.start(as1);
        } else
        if (view == bankSelectView || view == mobileHelpIcon) {
            List list = bankConfig.creditList;
            List list1 = bankConfig.debitList;
            // The picker gets the debit list first and the credit list second, with the current
            // bank as the preselected item.
            BankListDialog.show(activity, list1, list, selectedBank, new BankItemSelector(this));
        } else
        {
            Intent helpHintIntent;
            Intent cardHelpIntent;
            if (view == cardHelpIcon) {
                // Help pages open through BaseActivity with an "activity_proxy" extra naming the
                // page, and leavingPage is set just before each start.
                cardHelpIntent = new Intent(activity, BaseActivity.class);
                cardHelpIntent.putExtra("activity_proxy", "PayIntro");
                cardHelpIntent.putExtra("EXTRA_SUPPORT_BANKITEM", selectedBank);
                leavingPage = true;
                startPage(cardHelpIntent);
            } else
            if (view == nameHelpIcon || view == idHelpIcon) {
                // Any open alert is dismissed first, so at most one help dialog is kept in
                // alertDialog; the text includes the bank's service phone.
                ImageLoader.dismissDialog(alertDialog);
                String servicePhone = bankConfig.servicePhone;
                Locale locale = Locale.getDefault();
                Object phoneArgs[] = new Object[1];
                phoneArgs[0] = servicePhone;
                String helpText = String.format(locale, Strings.nameIdHelpFormat, phoneArgs);
                HintClickListener helpCallback = new HintClickListener(this);
                alertDialog = DialogFactory.showConfirmDialog(activity, helpText, null, helpCallback);
                String helpTitle = Strings.nameIdHelpTitle;
                alertDialog.setTitleText(helpTitle);
            } else
            if (view == expiryInput)
                showDatePicker();
            else
            if (view == bankSupportLink) {
                Intent bankSupportIntent = new Intent(activity, BaseActivity.class);
                bankSupportIntent.putExtra("activity_proxy", "BankSupport");
                leavingPage = true;
                startPage(bankSupportIntent);
            } else
            if (view == helpHintLink) {
                helpHintIntent = new Intent(activity, BaseActivity.class);
                helpHintIntent.putExtra("activity_proxy", "PayIntro");
                helpHintIntent.putExtra("EXTRA_SUPPORT_BANKITEM", selectedBank);
                leavingPage = true;
                startPage(helpHintIntent);
            } else
            if (view == expiryHelpIcon) {
                Intent expiryHelpIntent = new Intent(activity, BaseActivity.class);
                expiryHelpIntent.putExtra("activity_proxy", "PayIntro");
                expiryHelpIntent.putExtra("EXTRA_SUPPORT_BANKITEM", selectedBank);
                leavingPage = true;
                startPage(expiryHelpIntent);
            } else
            if (view == supportLayout)
                (new ListDialog()).showListDialog(activity, new SelectionCallback(this));
            else
            if (view == creditTimeIcon) {
                // Same pattern as the name and id help, with an image added to the dialog.
                ImageLoader.dismissDialog(alertDialog);
                String servicePhone = bankConfig.servicePhone;
                Locale locale = Locale.getDefault();
                Object phoneArgs[] = new Object[1];
                phoneArgs[0] = servicePhone;
                String helpText = String.format(locale, Strings.creditTimeHelpFormat, phoneArgs);
                TipClickListener creditTimeCallback = new TipClickListener(this);
                Drawable drawable = ImageLoader.getDrawable(activity, "ll_credit_time");
                alertDialog = DialogFactory.showConfirmDialog(activity, helpText, null, creditTimeCallback, drawable);
                String helpTitle = Strings.creditTimeHelpTitle;
                alertDialog.setTitleText(helpTitle);
            } else
            if (view == cvv2Icon) {
                // Same pattern again, with the cvv2 image.
                ImageLoader.dismissDialog(alertDialog);
                String servicePhone = bankConfig.servicePhone;
                Locale locale = Locale.getDefault();
                Object phoneArgs[] = new Object[1];
                phoneArgs[0] = servicePhone;
                String helpText = String.format(locale, Strings.cvv2HelpFormat, phoneArgs);
                NoticeClickListener cvv2Callback = new NoticeClickListener(this);
                Drawable drawable = ImageLoader.getDrawable(activity, "ll_credit_cvv2");
                alertDialog = DialogFactory.showConfirmDialog(activity, helpText, null, cvv2Callback, drawable);
                String helpTitle = Strings.cvv2HelpTitle;
                alertDialog.setTitleText(helpTitle);
            }
        }
    }

    /**
     * Gaining focus starts a new timing period and marks the next trace entry as first. Losing
     * focus maps the view to a field key and stores its trace; a view that is not one of the five
     * timed inputs stores nothing.
     */
    @Override
    public void onFocusChange(View view, boolean flag) {
        if (flag) {
            traceSeparatorPending = true;
            traceStartTime = System.currentTimeMillis();
            if (cardNoInput == view) {
                cardNoFocused = true;
                return;
            }
        } else {
            String s;
            if (cardNoInput == view) {
                cardNoFocused = false;
                s = "cardno";
            } else
            if (holderNameInput == view) {
                s = "acctname";
            } else
            if (idNoInput == view) {
                s = "idno";
            } else
            if (mobileInput == view) {
                s = "mobile";
            } else
            {
                if (authCodeInput != view)
                    return;
                s = "authcode";
            }
            addInputRecord(s);
            return;
        }
    }
}
