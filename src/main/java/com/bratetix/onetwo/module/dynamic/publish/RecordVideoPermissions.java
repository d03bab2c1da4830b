/*
 * Camera and microphone permission helper for RecordVideoPreActivity, using request code 12.
 * requestCameraPermission goes straight to nextActivity if both are held. Otherwise it wraps the
 * activity in a rationale request for showMediaPermissionTip or asks the system directly.
 * handleRequestResult turns the system's answer for code 12 into nextActivity,
 * onMediaPermissionNeverAsk or onMediaPermissionRefuse. It must be fed from the activity's
 * onRequestPermissionsResult.
 */
package com.bratetix.onetwo.module.dynamic.publish;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecordVideoPermissions {
    /**
     * Results carrying any other code fall to the default branch and are ignored.
     */
    private static final int REQUEST_CODE = 12;
    private static final String[] CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};

    private RecordVideoPermissions() {
    }

    static void requestCameraPermission(RecordVideoPreActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.nextActivity();
        } else {
            // This branch applies when the system suggests explaining, typically after an earlier
            // plain denial.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                target.showMediaPermissionTip(new RecordVideoPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, REQUEST_CODE);
            }
        }
    }

    static void handleRequestResult(RecordVideoPreActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.nextActivity();
                } else {
                    // Never ask again is selected, or device policy prohibits the app from having that permission.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                        target.onMediaPermissionNeverAsk();
                    } else {
                        target.onMediaPermissionRefuse();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A weak reference lets the activity be collected while the request waits; both callbacks then
     * return without effect.
     */
    private static final class RecordVideoPermissionRequest implements PermissionRequest {

        private final WeakReference<RecordVideoPreActivity> activityRef;

        private RecordVideoPermissionRequest(RecordVideoPreActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RecordVideoPreActivity recordVideoActivity = activityRef.get();
            if (recordVideoActivity == null) return;
            ActivityCompat.requestPermissions(recordVideoActivity, CAMERA_PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void cancel() {
            RecordVideoPreActivity recordVideoActivity = activityRef.get();
            if (recordVideoActivity == null) return;
            recordVideoActivity.onMediaPermissionRefuse();
        }
    }
}
