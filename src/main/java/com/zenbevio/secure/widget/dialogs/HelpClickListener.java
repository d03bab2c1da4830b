package com.zenbevio.secure.widget.dialogs;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.activity.BaseActivity;

/**
 * The saved-card dialog's header button: opens the plug-in's help page.
 */
class HelpClickListener implements View.OnClickListener {
    private final CardSelectDialog dialog;

    HelpClickListener(CardSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialog.activity, BaseActivity.class);
        intent.putExtra("activity_proxy", "PayIntro");
        dialog.activity.startActivity(intent);
    }
}
