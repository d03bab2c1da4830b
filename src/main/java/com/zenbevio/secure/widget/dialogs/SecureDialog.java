package com.zenbevio.secure.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.Views;

/**
 * The plug-in's dialog: a header (logo, title, one header button), a body or a message, and a bar
 * of buttons. A button's view carries the dialog as its tag.
 */
public class SecureDialog extends Dialog {
    private final ImageView logo;
    private final TextView title;
    private final ImageView headerButton;
    private final FrameLayout body;
    private final LinearLayout buttonBar;

    public SecureDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = Views.column(context, View.NO_ID);
        root.setBackgroundColor(Color.WHITE);
        int pad = Views.dp(context, 12);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout header = Views.row(context, View.NO_ID);
        logo = new ImageView(context);
        logo.setVisibility(View.GONE);
        title = Views.text(context, View.NO_ID, "", 17);
        headerButton = new ImageView(context);
        headerButton.setVisibility(View.GONE);
        header.addView(logo);
        header.addView(title, Views.weighted());
        header.addView(headerButton);
        root.addView(header);
        body = new FrameLayout(context);
        root.addView(body);
        buttonBar = Views.row(context, View.NO_ID);
        buttonBar.setVisibility(View.GONE);
        root.addView(buttonBar);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /** 0: a plain centred title; otherwise left aligned beside the logo. */
    public void setTitleStyle(int style) {
        title.setGravity(style == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
    }

    public void setLogo(Drawable drawable) {
        logo.setImageDrawable(drawable);
        logo.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setLogo(int resId) {
        if (resId == 0) {
            setLogo((Drawable) null);
        } else {
            setLogo(getContext().getResources().getDrawable(resId));
        }
    }

    /** An icon button in the header; icon 0 removes it. */
    public void setHeaderButton(int iconRes, View.OnClickListener listener) {
        headerButton.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) {
            headerButton.setImageResource(iconRes);
        }
        headerButton.setOnClickListener(listener);
    }

    public void setBody(View view) {
        body.removeAllViews();
        body.addView(view);
    }

    public void setMessage(String message, Drawable image) {
        LinearLayout content = Views.column(getContext(), View.NO_ID);
        if (image != null) {
            ImageView picture = new ImageView(getContext());
            picture.setImageDrawable(image);
            content.addView(picture);
        }
        content.addView(Views.text(getContext(), View.NO_ID, message, 15));
        setBody(content);
    }

    public void addButton(View.OnClickListener listener, String text, Drawable style) {
        Button button = Views.button(getContext(), View.NO_ID, text, style instanceof PrimaryButtonStyle);
        button.setBackground(style);
        button.setTag(this);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(Views.dp(getContext(), 4), 0, Views.dp(getContext(), 4), 0);
        buttonBar.addView(button, params);
    }

    public void showButtonBar() {
        buttonBar.setVisibility(View.VISIBLE);
    }
}
