/*
 * Hosts KaiGuiZuFragment for one room. startFrom passes the room number as an intent extra and
 * onGetIntent reads it back. After creation, a FragmentSwitcher bound to R.id.framelayout shows
 * the fragment with that room number in its arguments, and the back image finishes the activity.
 */
package com.bratetix.onetwo.module.room.guibin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.FragmentSwitcher;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.module.guizu.KaiGuiZuFragment;

public class KaiGuiZuActivity extends BaseActivity {


    private ImageView iv_back;

    private String mRoomNumber;
    private FragmentSwitcher mFragmentManager;
    private KaiGuiZuFragment mKaiGuiZuFragment;


    /**
     * Static entry point, used by GuiBinListFragment's tv_kaitong; the "roomnumber" extra key must
     * match the one read in onGetIntent.
     */
    public static void startFrom(Context c, String roomnumber) {
        Intent intent = new Intent(c, KaiGuiZuActivity.class);
        intent.putExtra("roomnumber", roomnumber);
        c.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_kai_guizu);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The switcher must exist before showKaiGuiZuFragment calls show on it, and it draws into
        // R.id.framelayout from the layout set in onSetContentView.
        mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        showKaiGuiZuFragment();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reuses the fragment instance if one exists, but always gives it a fresh arguments Bundle
     * that carries the room number under "roomnumber" before showing it through the switcher.
     */
    private void showKaiGuiZuFragment() {
        if (mKaiGuiZuFragment == null) {
            mKaiGuiZuFragment = new KaiGuiZuFragment();
        }
        Bundle bundle=new Bundle();
        bundle.putString("roomnumber",mRoomNumber);
        mKaiGuiZuFragment.setArguments(bundle);
        mFragmentManager.showFragment(mKaiGuiZuFragment);
    }
}
