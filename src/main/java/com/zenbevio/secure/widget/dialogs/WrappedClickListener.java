package com.zenbevio.secure.widget.dialogs;

import android.app.Dialog;
import android.view.View;

/**
 * A message dialog's button: runs the caller's listener, then closes the dialog.
 */
class WrappedClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;

    WrappedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
        if (v.getTag() instanceof Dialog) {
            ((Dialog) v.getTag()).dismiss();
        }
    }
}
