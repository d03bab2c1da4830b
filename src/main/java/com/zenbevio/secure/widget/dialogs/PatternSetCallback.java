package com.zenbevio.secure.widget.dialogs;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.activity.BaseActivity;

/**
 * The pattern prompt's button: the user confirms their identity first (request 1), then sets the
 * pattern (PatternSetDialog.onResult).
 */
class PatternSetCallback implements View.OnClickListener {
    private final PatternSetDialog dialog;

    PatternSetCallback(PatternSetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialog.activity, BaseActivity.class);
        intent.putExtra("activity_proxy", "PayAuthIdCard");
        dialog.activity.startActivityForResult(intent, 1);
    }
}
