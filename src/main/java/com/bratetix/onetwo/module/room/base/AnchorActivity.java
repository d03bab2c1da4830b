package com.bratetix.onetwo.module.room.base;

import android.content.Intent;
import android.os.Bundle;

import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.module.room.anchor.StartShowResult;

/**
 * Base of the anchor's room screens. The show's settings come with the intent from
 * StartShowActivity / WebStartShowActivity. Once the screen is built, the show opens in the
 * anchor's own room (numbered by their user number) and onStartShowResult gets it.
 */
public abstract class AnchorActivity extends BaseActivity {
    /** 0 camera, 1 voice, 3 screen. */
    protected int mMode2;
    protected String mGameId;
    protected String mTitle;
    protected boolean mIsPayMode;
    protected String mTagId;
    protected String mRoomPwd;
    protected String mCityName;
    protected boolean mEnableLocation;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mMode2 = intent.getIntExtra("mode2", 0);
        mGameId = intent.getStringExtra("gameid");
        mTitle = intent.getStringExtra("title");
        mIsPayMode = intent.getBooleanExtra("ispaymode", false);
        mTagId = intent.getStringExtra("tagid");
        mRoomPwd = intent.getStringExtra("roompwd");
        mCityName = intent.getStringExtra("cityname");
        mEnableLocation = intent.getBooleanExtra("enablelocation", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartShowResult result = new StartShowResult();
        result.showid = App.getApp().getUserInfo().usernumber;
        result.roompwd = mRoomPwd;
        result.msg = mTitle;
        onStartShowResult(result);
    }

    protected abstract void onStartShowResult(StartShowResult r);
}
