package com.zenbevio.secure.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.widget.LockIndicator;
import com.zenbevio.secure.widget.LockPatternView;

import java.security.MessageDigest;
import java.util.List;

/**
 * The unlock pattern of quick payments. SIGNCODE_EXTRA_ACTION "SET": draw it twice, then it is
 * kept (as a hash); "VERIFY": draw it; the page ends RESULT_OK with the pattern's hash (extra "").
 */
public class PatternLockPage extends SimplePage implements LockPatternView.OnPatternListener {
    private static final String PREFS = "zenbevio_pattern";
    private TextView hint;
    private LockIndicator indicator;
    private LockPatternView patternView;
    private boolean setting;
    private String first;

    /** Whether the user has set a pattern. */
    public static boolean hasPattern(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains("pattern");
    }

    @Override
    public void onCreate(Bundle bundle) {
        LinearLayout body = Views.column(activity, View.NO_ID);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        hint = Views.text(activity, ResIds.patternHint, Strings.patternDraw, 16);
        indicator = new LockIndicator(activity);
        indicator.setId(ResIds.patternIndicator);
        patternView = new LockPatternView(activity);
        patternView.setId(ResIds.patternView);
        body.addView(hint);
        body.addView(indicator, new LinearLayout.LayoutParams(Views.dp(activity, 48), Views.dp(activity, 48)));
        body.addView(patternView, new LinearLayout.LayoutParams(Views.dp(activity, 300), Views.dp(activity, 300)));
        setContent(Views.page(activity, body));
        setTitle(Strings.patternButton);
        setting = "SET".equals(activity.getIntent().getStringExtra("SIGNCODE_EXTRA_ACTION")) || !hasPattern(activity);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
        indicator.reset();
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List pattern) {
        indicator.setPattern(pattern);
    }

    @Override
    public void onPatternDetected(List pattern) {
        String hash = hash(LockIndicator.patternToString(pattern));
        String saved = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("pattern", null);
        if (pattern.size() < 4) {
            wrong(Strings.patternTooShort);
        } else if (setting && first == null) {
            first = hash;
            hint.setText(Strings.patternAgain);
            patternView.clearPattern();
        } else if (setting && !first.equals(hash)) {
            first = null;
            wrong(Strings.patternMismatch);
        } else if (!setting && !hash.equals(saved)) {
            wrong(Strings.patternWrong);
        } else {
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("pattern", hash).apply();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("", hash));
            finishPage();
        }
    }

    private void wrong(String text) {
        hint.setText(text);
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
    }

    private static String hash(String pattern) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pattern.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
