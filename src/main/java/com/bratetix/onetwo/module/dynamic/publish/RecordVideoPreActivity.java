/*
 * A screen with no layout that only gates recording on camera and microphone access. After
 * creation, RecordVideoPermissions checks both. If they are held, already or after the system
 * dialog, nextActivity opens RecordVideoActivity and finishes. A denial or a blocked request shows
 * a failure toast and finishes. The system's answer arrives in onRequestPermissionsResult and is
 * forwarded to the helper, which picks the matching annotated method.
 */
package com.bratetix.onetwo.module.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 主要用来申请摄像头和录音权限
 */

@RuntimePermissions
public class RecordVideoPreActivity extends BaseActivity {

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, RecordVideoPreActivity.class);
        } else {
            intent.setClass(context, RecordVideoPreActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Sets no content view; this screen only routes the permission flow.
     */
    @Override
    protected void onSetContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Starts the check right after creation, so the screen moves on or finishes without user
        // input when access is already decided.
        RecordVideoPermissions.requestCameraPermission(this);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {

    }

    /*------------------------------权限通过：打开录制界面------------------------------*/
    @NeedsPermission({android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
    public void nextActivity() {
        // Passing null makes startFrom build a fresh intent, so no extras from this screen reach
        // the recorder.
        RecordVideoActivity.startFrom(this, null);
        finish();
    }

    /*------------------------------提示用户开启权限------------------------------*/
    @OnShowRationale({android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
    public void showMediaPermissionTip(final PermissionRequest request) {
        // Shows no explanation of its own; it only calls proceed() on the request it is given.
        request.proceed();
    }


    /*------------------------------用户拒绝该权限------------------------------*/
    @OnPermissionDenied({android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
    public void onMediaPermissionRefuse() {
        // Both denial paths end the same way: a toast, then finish.
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
        finish();
    }

    /*------------------------------用户选择不再询问该权限------------------------------*/
    @OnNeverAskAgain({android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
    public void onMediaPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
        finish();
    }

    /*------------------------------处理权限申请结果------------------------------*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper, which acts only on its own request code.
        RecordVideoPermissions.handleRequestResult(this, requestCode, grantResults);
    }
}
