package com.bratetix.onetwo.module.room.base;

import android.content.Intent;

import com.bratetix.onetwo.application.base.BaseActivity;

/**
 * Base of the viewer's room screens. The room comes with the intent: "roomnumber" (the anchor's
 * haoma), "mode2" (how the caller entered it), "videopath" (a post's video, for mode2 2),
 * "pwdentry" and "roompwd" (entered through the room password).
 */
public abstract class ViewerActivity extends BaseActivity {
    protected String mRoomNumber;
    protected int mMode2;
    protected String mVideoPath;
    protected boolean mPwdEntry;
    protected String mRoomPwd;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
        mMode2 = intent.getIntExtra("mode2", 0);
        mVideoPath = intent.getStringExtra("videopath");
        mPwdEntry = intent.getBooleanExtra("pwdentry", false);
        mRoomPwd = intent.getStringExtra("roompwd");
    }
}
