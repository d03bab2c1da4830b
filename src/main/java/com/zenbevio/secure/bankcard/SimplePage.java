package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Base of the plug-in's simple pages: nothing to do on the activity's other events; back closes
 * the page.
 */
abstract class SimplePage extends BasePage {

    @Override
    public void goBack() {
        finishPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestore(Bundle bundle) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
