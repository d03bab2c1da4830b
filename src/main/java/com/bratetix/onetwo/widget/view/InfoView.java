/*
 * A single row showing a nickname, a gender icon and a LevelView, scaled together from one base
 * size. The base size comes from styled attributes, and setSize derives the nickname text size,
 * the icon's square size and the level view size from it. Setters change each child on its own:
 * the nickname text and style, the gender icon from a code, and the level and its visibility.
 */
package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;

import lib.util.DisplayUtil;

public class InfoView extends LinearLayout {
    private TextView nickView;
    private ImageView genderView;
    private LevelView levelView;
    /**
     * This is the base height in pixels, from styleable index 4, or 0 without attributes. setSize
     * uses 0.65 of it for every child.
     */
    private int size;
    private int nickColor;
    private int defaultLevelSize = 15;
    /**
     * The value is in dp; setNickStyle converts it to pixels with dip2px.
     */
    private int nickMaxWidth = 120;

    public InfoView(Context context) {
        super(context);
        initViews();
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
        initViews();
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConstraintSet, defStyleAttr, defStyleRes);
        size = typedArray.getDimensionPixelSize(4, 0);
        typedArray.recycle();// 回收
    }

    private void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        nickColor = getResources().getColor(R.color.common_txt_1);
        nickView = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(nickView, params);
        nickView.setMaxLines(1);
        nickView.setSingleLine(true);
        nickView.setGravity(Gravity.CENTER_VERTICAL);
        genderView = new ImageView(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 5 is raw pixels, not dp, so the visible gap changes with screen density.
        params.leftMargin = 5;
        addView(genderView, params);
        genderView.setScaleType(ImageView.ScaleType.FIT_XY);
        levelView = new LevelView(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = 5;
        addView(levelView, params);

        // setSize runs after all three children are added, because it reads their layout params.
        setSize(size);
        setNickStyle(nickMaxWidth, nickColor);
    }

    public void setNickStyle(int dp_maxWidth, int color) {
        nickView.setMaxWidth(DisplayUtil.dpToPx(dp_maxWidth, getContext()));
        nickView.setTextColor(color);
    }

    public void setSize(int sSize) {
        // For example, a 40 px base gives 26 px text, a 26×26 px gender icon and a LevelView sized
        // 26.
        nickView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sSize * 0.65f);

        ViewGroup.LayoutParams layoutParams = genderView.getLayoutParams();
        layoutParams.width = (int) (sSize * 0.65f);
        layoutParams.height = (int) (sSize * 0.65f);
        genderView.setLayoutParams(layoutParams);
        levelView.setSize(((int) (sSize * 0.65f)));

    }

    public void setNickShadow() {
        // setTextAppearance applies the style's attributes, so any color or text size in that
        // style replaces what setNickStyle and setSize set. Calling those again afterwards
        // restores them.
        nickView.setTextAppearance(getContext(), R.style.shadow);
    }

    public void setNick(String nick) {
        nickView.setText(nick);
    }

    public void setGender(String gender) {
        // Null hides the icon and frees its space. "1" shows the boy drawable, and any other
        // value, including empty, shows the girl drawable.
        if (gender == null) {
            genderView.setVisibility(GONE);
        } else {
            genderView.setVisibility(VISIBLE);
            if ("1".equals(gender)) {
                genderView.setImageBitmap(BitmapCache.getBitmap(R.drawable.boy));
            } else {
                genderView.setImageBitmap(BitmapCache.getBitmap(R.drawable.girl));
            }
        }
    }

    public void setLevel(String level) {
        levelView.setLevel(level);
    }

    /**
     * Clears what an earlier bind showed: no nick, no gender icon, default level, size and style.
     */
    public void reset() {
        nickView.setText(null);
        nickView.setShadowLayer(0, 0, 0, 0);
        setSize(size);
        setNickStyle(nickMaxWidth, nickColor);
        setGender(null);
        levelView.setLevel(null);
        levelView.setVisibility(VISIBLE);
    }

    public void setNeedLevel(boolean need) {
        // GONE removes the level view from the row, so the row becomes shorter instead of leaving
        // a gap.
        if (!need) {
            levelView.setVisibility(GONE);
        } else {
            levelView.setVisibility(VISIBLE);
        }
    }
}
