/*
 * Shows a modal confirm or cancel prompt from the dialog_wawa_dhok layout. Its tip text is built
 * from the WaWa_dhok_tip string resource, with two caller-supplied values substituted in.
 * setReplacements keeps the values in fields. If the tip view has not been looked up yet, the
 * values wait until afterOnCreate applies them; otherwise they are applied at once. A button tap
 * calls the optional listener and then cancels the dialog, and the back key and outside touches
 * cannot close it.
 */
package com.bratetix.onetwo.module.personal.wawa.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class ExchangeDialog extends BaseDialog {
    private TextView tipView;
    private TextView cancelButton;
    private TextView confirmButton;
    private ExchangeDialogListener listener;
    /**
     * These fields hold the last values given to setReplacements, so the values survive until the
     * views exist and afterOnCreate can write them.
     */
    private String replacementForN;
    private String replacementForA;

    public ExchangeDialog(@NonNull Context context) {
        super(context);
    }

    public ExchangeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ExchangeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_wawa_dhok);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // applyReplacements writes to tipView, so this hook relies on onFindView having run first.
        // It also covers values that were set before the dialog was created.
        applyReplacements();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        tipView = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0.0f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // The back key and touches outside the window are both ignored, so only the two buttons
        // close the prompt.
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                cancel();
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                break;
        }
    }

    public void setReplacements(String replacementForA, String replacementForN) {
        this.replacementForA = replacementForA;
        this.replacementForN = replacementForN;
        // Before onFindView runs, the view is null, so only the fields are stored here and
        // afterOnCreate fills the text later.
        if (tipView == null) {
            return;
        }
        applyReplacements();
    }

    // Fills the "n" and "a" placeholders of the tip's template (the dialog is reused, its text already filled)
    private void applyReplacements() {
        // String.replace substitutes every occurrence of the literal text, not a regex, and the
        // value for N is substituted before the value for A.
        String tip = getContext().getString(R.string.WaWa_dhok_tip);
        tip = tip.replace("n", replacementForN);
        tip = tip.replace("a", replacementForA);
        tipView.setText(tip);
    }

    public void setListener(ExchangeDialogListener listener) {
        this.listener = listener;
    }

    public interface ExchangeDialogListener {
        void onConfirm();

        void onCancel();
    }
}
