package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small rounded "Lv n" badge; its colour steps up every ten levels. No level counts as level 1.
 */
public class LevelView extends TextView {
    private static final int[] COLORS = {0xff7ed321, 0xff4a90e2, 0xffb86dff, 0xffff9d2e, 0xffff4f6d};
    private final GradientDrawable background = new GradientDrawable();

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setBackground(background);
        setLevel(null);
    }

    public void setLevel(String level) {
        int lv = 1;
        if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
            lv = Math.max(1, Integer.parseInt(level));
        }
        setText("Lv" + lv);
        background.setColor(COLORS[Math.min((lv - 1) / 10, COLORS.length - 1)]);
    }

    /**
     * Badge height in px; text size and corners follow it.
     */
    public void setSize(int size) {
        if (size <= 0) {
            return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.7f);
        setPadding(size / 4, 0, size / 4, 0);
        setMinHeight(size);
        setHeight(size);
        background.setCornerRadius(size / 2f);
    }
}
