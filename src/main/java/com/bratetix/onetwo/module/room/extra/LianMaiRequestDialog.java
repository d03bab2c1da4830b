/*
 * Prompt for a LianMaiRequestInfo that cannot be dismissed: the caller sets a message and the
 * request, and the confirm or cancel text hands that same request back to the matching
 * LianMaiRequestListener method before the dialog cancels. Outside touches and the back key are
 * disabled, so those texts are the only way out.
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

import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class LianMaiRequestDialog extends BaseDialog {
    private TextView confirmView;
    private TextView cancelView;
    private TextView tipView;
    /**
     * Passed back unchanged to the listener; it is null if setRequest was never called.
     */
    private LianMaiRequestInfo request;
    private String message;
    private LianMaiRequestListener listener;

    public LianMaiRequestDialog(@NonNull Context context) {
        super(context);
    }

    public LianMaiRequestDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected LianMaiRequestDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_lianmai_request);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        // A message set before the views existed is applied here; with no message, the layout's
        // own text stays.
        if (message != null) {
            tipView.setText(message);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        tipView = (TextView) findViewById(R.id.tv_tip);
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

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            if (listener != null) {
                // The receiver gets the object stored by setRequest, so it knows which request was
                // answered.
                listener.onConfirm(this.request);
            }
            // cancel() closes the dialog after the callback and also fires any OnCancelListener
            // from the protected constructor.
            cancel();
        } else if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel(this.request);
            }
            cancel();
        }

    }

    public void setMessage(String message) {
        this.message = message;
        // tipView is null until onFindView, so before that the message is only stored for
        // onInitViews; unlike onInitViews, this path passes a null message on to setText.
        if (tipView != null) {
            tipView.setText(this.message);
        }
    }

    public void setRequest(LianMaiRequestInfo request) {
        this.request = request;
    }

    public void setListener(LianMaiRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one method runs per tap, and the dialog closes right after.
     */
    public interface LianMaiRequestListener {
        void onConfirm(LianMaiRequestInfo request);

        void onCancel(LianMaiRequestInfo request);
    }

}
