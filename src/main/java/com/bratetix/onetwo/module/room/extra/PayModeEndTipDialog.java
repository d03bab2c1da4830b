/*
 * Shows a fixed tip layout centred on the screen, sized through BaseDialog's initWindow, with
 * no views, data or click handling of its own. Every other hook defers to BaseDialog.
 */
package com.bratetix.onetwo.module.room.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class PayModeEndTipDialog extends BaseDialog {
    public PayModeEndTipDialog(@NonNull Context context) {
        super(context);
    }

    public PayModeEndTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PayModeEndTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_paymode_endtip);
    }

    @Override
    protected void onInitViews(Bundle bundle) {

    }

    @Override
    protected void onFindView(Bundle bundle) {

    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);
        // Unlike the other tip dialogs here, this one does not change the cancelable or
        // outside-touch settings itself.
        initWindow(0.85f, 0, Gravity.CENTER);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
    }
}
