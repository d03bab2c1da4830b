package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.SecondaryButtonStyle;
import com.zenbevio.secure.layout.res.Strings;

public class DialogFactory {

    /**
     * Uses the default button labels and no detail drawable.
     */
    public static SecureDialog showConfirmDialog(final Context context, final String message,
                                                  final View.OnClickListener positiveClick,
                                                  final View.OnClickListener cancelClick) {
        return showConfirmDialog(context, message, positiveClick,
                Strings.cancel, cancelClick, Strings.ok);
    }

    public static SecureDialog showConfirmDialog(final Context context, final String message,
                                                  final View.OnClickListener positiveClick,
                                                  final View.OnClickListener cancelClick,
                                                  final Drawable detailDrawable) {
        return showConfirmDialog(context, message, positiveClick,
                Strings.cancel, cancelClick, Strings.ok, detailDrawable);
    }

    public static SecureDialog showConfirmDialog(final Context context, final String message,
                                                  final View.OnClickListener positiveClick,
                                                  final String positiveText,
                                                  final View.OnClickListener cancelClick,
                                                  final String defaultText) {
        return showConfirmDialog(context, message, positiveClick, positiveText, cancelClick, defaultText, null);
    }

    /**
     * A null listener leaves its button out. The positive button is added first with the secondary
     * style, and the cancel button second with the primary style.
     */
    public static SecureDialog showConfirmDialog(final Context context, final String message,
                                                  final View.OnClickListener positiveClick,
                                                  final String positiveText,
                                                  final View.OnClickListener cancelClick,
                                                  final String defaultText,
                                                  final Drawable detailDrawable) {
        final SecureDialog dialog = new SecureDialog(context);
        if (null != positiveClick) {
            dialog.addButton(new WrappedClickListener(positiveClick), positiveText, new SecondaryButtonStyle(context));
        }
        if (null != cancelClick) {
            dialog.addButton(new WrappedClickListener(cancelClick), defaultText, new PrimaryButtonStyle(context));
        }
        // The button bar appears only if at least one listener was given, so passing both as null
        // gives a dialog with only the message.
        if (null != cancelClick || null != positiveClick) {
            dialog.showButtonBar();
        }
        dialog.setMessage(message, detailDrawable);
        dialog.setTitleText(Strings.dialogTitle);
        // Callers get a dialog that is already shown.
        dialog.show();
        return dialog;
    }

}
