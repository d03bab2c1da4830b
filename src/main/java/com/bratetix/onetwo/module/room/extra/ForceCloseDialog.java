/*
 * Notice with a single cancel text that cannot be dismissed; tapping it calls
 * ForceCloseListener.onCancel and then cancels the dialog. That tap is the only way to close it,
 * because outside touches and the back key are turned off.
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

public class ForceCloseDialog extends BaseDialog {
    private TextView cancelView;
    private ForceCloseListener listener;

    public ForceCloseDialog(@NonNull Context context) {
        super(context);
    }

    public ForceCloseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ForceCloseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_forceclose);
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
        // Same 0.85f width factor and 0f height argument as the other notice dialogs here,
        // centered on screen.
        initWindow(0.85f, 0f, Gravity.CENTER);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        // Clicks go to onClick below, which acts only on tv_cancel.
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId()==R.id.tv_cancel){
            // The listener may be null; the dialog still closes.
            if (listener != null) {
                listener.onCancel();
            }
            // cancel() rather than dismiss() also triggers an OnCancelListener passed to the
            // protected constructor.
            cancel();
        }

    }

    public void setListener(ForceCloseListener listener) {
        this.listener = listener;
    }

    /**
     * Called before the dialog closes.
     */
    public interface ForceCloseListener{
        void onCancel();
    }
}
