/*
 * Shows a modal socket error notice and passes its confirm and cancel buttons on to an
 * OnSocketErrorListener. Back press and outside touch are switched off in afterOnCreate, so the user
 * leaves only through a button. Each button calls its listener method first and then cancels. The
 * message comes from the layout, since onInitViews sets nothing.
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

public class SocketErrorDialog extends BaseDialog {
    public SocketErrorDialog(@NonNull Context context) {
        super(context);
    }

    public SocketErrorDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected SocketErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Null until setListener is called; until then, clicks only close the dialog.
     */
    private OnSocketErrorListener listener;

    private TextView tvConfirm;
    private TextView tvCancel;

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_socket_error);
    }

    @Override
    protected void onInitViews(Bundle bundle) {

    }

    @Override
    protected void onFindView(Bundle bundle) {
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);
        initWindow(0.85f, 0, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Without these two calls, a back press could close the dialog with no callback to the
        // listener.
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                // Cancelling here means the dialog closes even if the listener does nothing;
                // Dialog.cancel also notifies any registered OnCancelListener.
                cancel();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                cancel();
                break;
        }
    }

    public void setListener(OnSocketErrorListener listener) {
        this.listener = listener;
    }

    public interface OnSocketErrorListener {
        void onConfirm();

        void onCancel();
    }
}
