package com.zenbevio.secure.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.res.ResIds;

/**
 * Builders for the plug-in's layouts, which are made in code.
 */
public final class Views {
    public static final int ORANGE = 0xfffe5000;

    private Views() {
    }

    public static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static LinearLayout column(Context context, int id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(id);
        return layout;
    }

    public static LinearLayout row(Context context, int id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight(dp(context, 48));
        layout.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        layout.setId(id);
        return layout;
    }

    /** A page: the title bar (back, title, help) above the content. */
    public static LinearLayout page(Context context, View content) {
        LinearLayout page = column(context, View.NO_ID);
        LinearLayout bar = row(context, View.NO_ID);
        bar.setBackgroundColor(0xfff7f7f7);
        TextView back = text(context, ResIds.leftButton, "‹", 22);
        TextView title = text(context, ResIds.titleText, "", 18);
        title.setGravity(Gravity.CENTER);
        TextView help = text(context, ResIds.rightButton, "?", 18);
        bar.addView(back, new LinearLayout.LayoutParams(dp(context, 40), ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(title, weighted());
        bar.addView(help, new LinearLayout.LayoutParams(dp(context, 40), ViewGroup.LayoutParams.MATCH_PARENT));
        page.addView(bar);
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    public static LinearLayout.LayoutParams weighted() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    public static TextView text(Context context, int id, String text, int sp) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    public static EditText edit(Context context, int id, String hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setId(id);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        return edit;
    }

    public static Button button(Context context, int id, String text, boolean primary) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(primary ? Color.WHITE : Color.DKGRAY);
        button.setBackground(primary ? new PrimaryButtonStyle(context) : new SecondaryButtonStyle(context));
        return button;
    }

    /** A help icon, hidden until the page shows it. */
    public static ImageView icon(Context context, int id) {
        ImageView icon = new ImageView(context);
        icon.setId(id);
        icon.setImageDrawable(ImageLoader.getDrawable(context, "ll_help_hint"));
        icon.setVisibility(View.GONE);
        return icon;
    }

    /** A form row: a label, then the input, then any icons. */
    public static LinearLayout labeled(Context context, int id, String label, View input, View... icons) {
        LinearLayout row = row(context, id);
        row.addView(text(context, View.NO_ID, label, 15), new LinearLayout.LayoutParams(dp(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(input, weighted());
        for (View icon : icons) {
            row.addView(icon);
        }
        return row;
    }

    public static EditText number(Context context, int id, String hint) {
        return edit(context, id, hint, InputType.TYPE_CLASS_NUMBER);
    }
}
