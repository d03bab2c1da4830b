/*
 * Shows a centered notice that cannot be dismissed and whose only way out is its cancel text;
 * tapping that text first tells the registered CutoffListener and then cancels the dialog.
 */
package com.bratetix.onetwo.module.room.extra;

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

public class CutoffDialog extends BaseDialog {
    private TextView cancelView;
    private CutoffListener listener;

    public CutoffDialog(@NonNull Context context) {
        super(context);
    }

    public CutoffDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CutoffDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_cutoff);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Uses the same 0.85f width factor and 0f height argument as the other notice dialogs in
        // this package, centered on screen.
        initWindow(0.85f, 0f, Gravity.CENTER);

        // Turning off both outside touches and the back key means the dialog can only close
        // through the tv_cancel branch of onClick.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        // The dialog itself handles the click, and onClick tells views apart by id.
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // The listener is optional; without one the tap still closes the dialog.
            if (listener != null) {
                listener.onCancelClick();
            }
            // cancel() is used rather than dismiss(), so an OnCancelListener given through the
            // protected constructor also fires.
            cancel();
        }

    }

    public void setListener(CutoffListener listener) {
        this.listener = listener;
    }

    /**
     * Called before the dialog closes, so the receiver runs while it is still showing.
     */
    public interface CutoffListener {
        void onCancelClick();
    }

}
