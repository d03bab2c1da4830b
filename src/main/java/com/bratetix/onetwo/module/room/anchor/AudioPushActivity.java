/*
 * Anchor-side activity that starts itself through startFrom, either retargeting an Intent the
 * caller supplies or building a fresh one. Every lifecycle hook inherited from AnchorActivity is
 * left empty here, except onGetIntent, which only forwards to the base class.
 */
package com.bratetix.onetwo.module.room.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratetix.onetwo.module.room.base.AnchorActivity;

public class AudioPushActivity extends AnchorActivity {

    /**
     * A non-null intent keeps its extras and only has its target class replaced, so callers can
     * fill in extras first. No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an
     * Activity.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, AudioPushActivity.class);
        } else {
            intent.setClass(context, AudioPushActivity.class);
        }
        context.startActivity(intent);

    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
    }

    @Override
    protected void onStartShowResult(StartShowResult r) {

    }


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }
}
