package com.zenbevio.secure.images;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.util.InputFormatter;
import com.zenbevio.secure.widget.dialogs.TaskHandle;

/**
 * The plug-in's helpers for its images (drawn in code), text by name, masking and formatting, and
 * dialogs.
 */
public final class ImageLoader {
    private static final int CLOSE_ICON = 300114;

    private ImageLoader() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void showToast(Context context, String text, int duration) {
        if (!isEmpty(text)) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(TaskHandle task) {
        if (task != null) {
            task.cancel();
        }
    }

    /** The text constant of that name in Strings, or the name itself. */
    public static String getStringByName(Context context, String name) {
        try {
            return (String) Strings.class.getField(name).get(null);
        } catch (Exception e) {
            return name;
        }
    }

    public static int getColor(Context context, String name) {
        return name.contains("blue") ? 0xff2d8cf0 : name.contains("red") ? 0xfffe5000 : 0xff333333;
    }

    /** The framework icon for a header button id of the plug-in (0 for none). */
    public static int getIconById(Context context, int id) {
        return id == CLOSE_ICON ? android.R.drawable.ic_menu_close_clear_cancel : 0;
    }

    /**
     * The plug-in's images are drawn: a dot for the pattern grids ("touch"/"focused" ones
     * orange), a round mark for the rest.
     */
    public static Bitmap getBitmap(Context context, String name) {
        int size = Views.dp(context, name.contains("pattern") ? 48 : 20);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(name.contains("touch") || name.contains("focused") || name.contains("fail") ? Views.ORANGE : 0xff9e9e9e);
        paint.setStyle(name.contains("normal") ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(size / 12f);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f - size / 12f, paint);
        return bitmap;
    }

    public static Drawable getDrawable(Context context, String name) {
        return new BitmapDrawable(context.getResources(), getBitmap(context, name));
    }

    /** "张三" → "*三". */
    public static String maskName(String name) {
        return isEmpty(name) ? "" : "*" + name.substring(name.length() - 1);
    }

    /** Keeps the first and the last four characters. */
    public static String maskIdNo(String idNo) {
        if (isEmpty(idNo) || idNo.length() <= 8) {
            return isEmpty(idNo) ? "" : idNo;
        }
        StringBuilder masked = new StringBuilder(idNo.substring(0, 4));
        for (int i = 8; i < idNo.length(); i++) {
            masked.append('*');
        }
        return masked.append(idNo.substring(idNo.length() - 4)).toString();
    }

    public static String maskCardNo(String cardNo) {
        return isEmpty(cardNo) ? "" : cardNo.substring(0, Math.min(4, cardNo.length())) + " **** **** " + cardNoTail(cardNo);
    }

    public static String cardNoTail(String cardNo) {
        return isEmpty(cardNo) ? "" : cardNo.substring(Math.max(0, cardNo.length() - 4));
    }

    public static String formatCardNumber(String cardNo) {
        InputFormatter.FormattedText t = new InputFormatter.FormattedText(isEmpty(cardNo) ? "" : cardNo, 0);
        InputFormatter.formatCardNumber(t);
        return t.text;
    }

    public static String formatPhone(String phone) {
        InputFormatter.FormattedText t = new InputFormatter.FormattedText(isEmpty(phone) ? "" : phone, 0);
        InputFormatter.formatMobile(t);
        return t.text;
    }

    /** The card to pay with: the chosen card, with the order's holder name and ID where it has none. */
    public static BankCard resolveCard(BankCard card, PaymentSession session) {
        OrderInfo order = session.getOrderInfo();
        if (card != null && order != null) {
            if (isEmpty(card.acctName)) {
                card.acctName = order.accountName;
            }
            if (isEmpty(card.idNo)) {
                card.idNo = order.idNo;
            }
        }
        return card;
    }
}
