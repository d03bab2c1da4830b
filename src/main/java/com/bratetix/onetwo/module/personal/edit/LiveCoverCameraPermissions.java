/*
 * Runs the camera permission flow for EditLiveCoverActivity, in the same way as
 * EditInfoCameraPermissions but with its own target type and request code 7. requestCamera opens
 * the camera when permission is already granted, otherwise it asks for a rationale or shows the
 * system prompt. The activity forwards onRequestPermissionsResult to handleCameraResult, which
 * opens the camera or reports the kind of denial.
 */
package com.bratetix.onetwo.module.personal.edit;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LiveCoverCameraPermissions {
    /**
     * Permission request code; it is separate from the activity result codes 5, 6 and 12 used for
     * the camera, gallery and crop.
     */
    private static final int CAMERA_REQUEST_CODE = 7;

    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private LiveCoverCameraPermissions() {
    }

    /**
     * With permission granted, the camera opens at once; a due rationale goes to
     * showCameraPermissionTip, which proceeds straight away in EditLiveCoverActivity; otherwise
     * the system prompt is shown.
     */
    static void requestCamera(EditLiveCoverActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.takeCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
            target.showCameraPermissionTip(new LiveCoverCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }
    }

    static void handleCameraResult(EditLiveCoverActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Results for any other request code are ignored. A denial with no rationale due is
            // reported as never ask again.
            case CAMERA_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takeCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onCameraPermissionNeverAsk();
                } else {
                    target.onCameraPermissionRefuse();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A weak reference keeps a pending request from holding the activity alive after it finishes.
     */
    private static final class LiveCoverCameraRequest implements PermissionRequest {
        private final WeakReference<EditLiveCoverActivity> weakTarget;

        private LiveCoverCameraRequest(EditLiveCoverActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            EditLiveCoverActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        /**
         * Cancel reports a plain refusal, and does nothing if the activity is gone.
         */
        @Override
        public void cancel() {
            EditLiveCoverActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onCameraPermissionRefuse();
        }
    }
}
