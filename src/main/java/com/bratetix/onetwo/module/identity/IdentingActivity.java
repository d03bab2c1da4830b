/*
 * Shows the cached user's identity-verification status as two images and closes when the back
 * image is tapped. Setup is split across BaseActivity hooks: one inflates the layout, one binds
 * the three images, one wires the back click, and afterOnCreate picks the images from
 * person_verify.
 */
package com.bratetix.onetwo.module.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;

public class IdentingActivity extends BaseActivity {
    private ImageView iv_back, iv_ing, iv_ok;

    /**
     * A given intent keeps its extras and flags and is only retargeted to this class; null builds
     * a fresh intent.
     */
    public static void startFrom(Context context, Intent i) {
        if (i == null) {
            i = new Intent(context, IdentingActivity.class);
        } else {
            i.setClass(context, IdentingActivity.class);
        }
        context.startActivity(i);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_identing);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // "2" pairs iden_ing with iden_fail, and "3" puts iden_pass in both slots. Any other value
        // keeps the layout's images; comparing from the literal means a null person_verify just
        // falls through.
        String person_verify = App.getApp().getUserInfo().person_verify;
        if("2".equals(person_verify))
        {
            iv_ing.setImageResource(R.drawable.iden_ing);
            iv_ok.setImageResource(R.drawable.iden_fail);
        }else if("3".equals(person_verify))
        {
            iv_ing.setImageResource(R.drawable.iden_pass);
            iv_ok.setImageResource(R.drawable.iden_pass);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_ing = (ImageView) findViewById(R.id.iv_ing);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only the back image is handled here.
        super.onClick(v);

        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
