/*
 * Permission helper for PublishPicActivity that asks for camera and microphone under request code
 * 11. requestCameraPermission calls startCamera at once if both are held. Otherwise it passes a
 * rationale request to showMediaPermissionTip or asks the system directly. handleRequestResult
 * later maps the answer for code 11 to startCamera, onMediaPermissionNeverAsk or
 * onMediaPermissionRefuse. The activity has to forward its permission results here for the flow to
 * complete.
 */
package com.bratetix.onetwo.module.dynamic.publish;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PublishPicCameraPermissions {
    /**
     * This differs from RecordVideoPermissions' 12, and handleRequestResult ignores any other
     * code.
     */
    private static final int REQUEST_CODE = 11;
    private static final String[] CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};

    private PublishPicCameraPermissions() {
    }

    static void requestCameraPermission(PublishPicActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.startCamera();
        } else {
            // The rationale path is taken when the system reports an earlier plain denial for any
            // of the permissions.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                target.showMediaPermissionTip(new PublishPicPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, REQUEST_CODE);
            }
        }
    }

    static void handleRequestResult(PublishPicActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCamera();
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
     * Holds the activity weakly so a pending rationale request does not keep it alive. Both
     * callbacks do nothing once it has been collected.
     */
    private static final class PublishPicPermissionRequest implements PermissionRequest {

        private final WeakReference<PublishPicActivity> activityRef;

        private PublishPicPermissionRequest(PublishPicActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PublishPicActivity publishPicActivity = activityRef.get();
            if (publishPicActivity == null) return;
            ActivityCompat.requestPermissions(publishPicActivity, CAMERA_PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void cancel() {
            PublishPicActivity publishPicActivity = activityRef.get();
            if (publishPicActivity == null) return;
            publishPicActivity.onMediaPermissionRefuse();
        }
    }
}
