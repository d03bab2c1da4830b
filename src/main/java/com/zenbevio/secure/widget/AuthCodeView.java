package com.zenbevio.secure.widget;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS code field. While shown it listens for incoming SMS (VerifyCodeReceiver) and fills in
 * the code of a message about this payment (one naming the card's last digits or the amount).
 */
public class AuthCodeView extends EditText implements VerifyCodeReceiver.SmsCodeListener {
    private static final Pattern CODE = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
    private VerifyCodeReceiver receiver;
    private String cardTail = "";
    private String amount = "";

    public AuthCodeView(Context context) {
        super(context);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /** The card (number or its last digits) and the amount an SMS of this payment names. */
    public void setPaymentInfo(String card, String amount) {
        String digits = card == null ? "" : card.replace(" ", "");
        this.cardTail = digits.substring(Math.max(0, digits.length() - 4));
        this.amount = amount == null ? "" : amount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        receiver = new VerifyCodeReceiver(getContext());
        receiver.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        receiver.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public String extractCode(String message) {
        boolean ours = (cardTail.length() > 0 && message.contains(cardTail)) || (amount.length() > 0 && message.contains(amount));
        Matcher m = CODE.matcher(message.replace(cardTail, ""));
        return ours && m.find() ? m.group(1) : null;
    }

    @Override
    public void onCodeReceived(String code) {
        setText(code);
    }
}
