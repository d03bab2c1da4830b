/*
 * Runs the camera permission flow for EditInfoActivity. requestCamera either opens the camera at
 * once, asks for a rationale through a PermissionRequest, or triggers the system prompt with
 * request code 6. The activity must forward onRequestPermissionsResult to handleCameraResult,
 * which opens the camera or reports denial.
 */
package com.bratetix.onetwo.module.personal.edit;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditInfoCameraPermissions {
    /**
     * Result code used both for the system prompt and for the check in handleCameraResult.
     */
    private static final int CAMERA_REQUEST_CODE = 6;

    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private EditInfoCameraPermissions() {
    }

    /**
     * Three outcomes: permission already granted, so the camera opens; a rationale is due, so the
     * target decides whether to proceed; otherwise the system prompt is shown.
     */
    static void requestCamera(EditInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.takeCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
            target.showCameraPermissionTip(new EditInfoCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }
    }

    static void handleCameraResult(EditInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // After a denial, a false rationale flag means the user picked never ask again, so
                // that callback is used instead of the plain refusal one.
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
     * Holds the activity weakly, so a pending rationale request does not keep a finished activity
     * alive.
     */
    private static final class EditInfoCameraRequest implements PermissionRequest {
        private final WeakReference<EditInfoActivity> weakTarget;

        private EditInfoCameraRequest(EditInfoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            EditInfoActivity target = weakTarget.get();
            // Does nothing if the activity has already been collected.
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            EditInfoActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onCameraPermissionRefuse();
        }
    }
}
