/*
 * A half-screen viewer activity opened via startFrom, whose content, after-create and view-lookup
 * overrides have empty bodies.
 */
package com.bratetix.onetwo.module.room.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratetix.onetwo.module.room.base.ViewerActivity;

public class HalfScreenPullActivity extends ViewerActivity {

    /**
     * A non-null intent keeps its extras and flags and only has its target class replaced; a null
     * one becomes a new explicit intent.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, HalfScreenPullActivity.class);
        } else {
            intent.setClass(context, HalfScreenPullActivity.class);
        }

        context.startActivity(intent);
    }


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void afterOnCreate(Bundle bundle) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {

    }
}
