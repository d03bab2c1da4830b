/*
 * Notice that cannot be dismissed, shown for a KickOutInfo: the message comes from the info or a
 * default string, and the confirm text and action depend on the info's tag. Tag 1 opens
 * KaiGuiZuActivity and tag 2 opens MyBalanceActivity, while other tags only close. Either button
 * then calls KickOutListener.onDone and cancels the dialog. showInfo can run before or after the
 * views exist, and its value is reapplied in onInitViews.
 */
package com.bratetix.onetwo.module.room.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.live.entity.KickOutInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.module.personal.balance.MyBalanceActivity;
import com.bratetix.onetwo.module.room.guibin.KaiGuiZuActivity;

public class KickOutDialog extends BaseDialog {
    private TextView confirmView;
    private TextView cancelView;
    private TextView tipView;

    private KickOutInfo info;
    private String targetId;

    private KickOutListener listener;

    public KickOutDialog(@NonNull Context context) {
        super(context);
    }

    public KickOutDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected KickOutDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_kick_out);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        // showInfo reads info.getTag() without a null check, so showInfo must already have been
        // called with a non-null info before the views are initialized.
        showInfo(this.info);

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
        // Same 0.85f width factor and 0f height argument as the other notice dialogs here; outside
        // touches and the back key are then disabled.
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
            // Uses the same tag values as showInfo: tag 1's button text goes with KaiGuiZuActivity
            // and tag 2's with MyBalanceActivity, while tag 0 and any other value start nothing.
            if (info.getTag() == 1) {
                KaiGuiZuActivity.startFrom(getContext(), targetId);
            } else if (info.getTag() == 2) {
                MyBalanceActivity.startFrom(getContext(), null);
            }
            // Both buttons end in onDone, so the listener cannot tell which one was pressed.
            if (listener != null) {
                listener.onDone();
            }
            // cancel() also fires any OnCancelListener given to the protected constructor.
            cancel();
        } else if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.onDone();
            }
            cancel();
        }

    }

    public void showInfo(KickOutInfo info) {
        // Stored first so onInitViews can reapply it once the views exist.
        this.info = info;
        // Views are null until onFindView; before that only the field is set.
        if (confirmView != null) {
            // A tag outside 0–2 leaves whatever text the layout defines.
            if (info.getTag() == 1) {
                confirmView.setText(getContext().getResources().getString(R.string.Kick_tip_4));
            } else if (info.getTag() == 2) {
                confirmView.setText(getContext().getResources().getString(R.string.Kick_tip_3));
            } else if (info.getTag() == 0) {
                confirmView.setText(getContext().getResources().getString(R.string.Kick_tip_2));
            }
        }
        if (tipView != null) {
            // A null or empty message falls back to the default tip string.
            if (TextUtils.isEmpty(info.getMsg())) {
                tipView.setText(getContext().getResources().getString(R.string.Kick_tip_1));
            } else {
                tipView.setText(info.getMsg());
            }

        }
    }

    public void setListener(KickOutListener listener) {
        this.listener = listener;
    }

    public interface KickOutListener {
        void onDone();
    }

}
