/*
 * Handles camera permission for the web page's file upload in two halves. requestCameraPermission
 * either opens the chooser at once, routes through the activity's rationale callback, or asks the
 * system. onPermissionResult then maps the system's answer to the activity's grant, refuse or
 * never-ask callback. The shared request code ties the two halves together, so the activity must
 * forward onRequestPermissionsResult here.
 */
package com.bratetix.onetwo.module.h5;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {
    /**
     * Request code 5 marks this request; onPermissionResult ignores any other code.
     */
    private static final int cameraRequestCode = 5;
    private static final String[] cameraPermissions = {"android.permission.CAMERA"};

    private CameraPermissionHelper() {
    }

    static void requestCameraPermission(DaiLiH5Activity target) {
        // Three outcomes: access already granted opens the chooser directly, an earlier denial
        // goes through the rationale callback, and anything else shows the system dialog.
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            target.takePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
            target.showMediaPermissionTip(new CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, cameraPermissions, cameraRequestCode);
        }
    }

    static void onPermissionResult(DaiLiH5Activity target, int requestCode, int[] grantResults) {
        if (requestCode == cameraRequestCode){
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.takePermission();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                target.onMediaPermissionNeverAsk();
            } else {
                target.onMediaPermissionRefuse();
            }
        }
    }

    /**
     * Lets the rationale handler continue or abort later. The weak reference keeps this object
     * from holding the activity, and both methods do nothing once the activity has been collected.
     */
    private static final class CameraPermissionRequest implements PermissionRequest {
        private final WeakReference<DaiLiH5Activity> activityRef;

        private CameraPermissionRequest(DaiLiH5Activity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            DaiLiH5Activity target = this.activityRef.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, cameraPermissions, cameraRequestCode);
        }

        @Override
        public void cancel() {
            DaiLiH5Activity target = this.activityRef.get();
            if (target == null) {
                return;
            }
            target.onMediaPermissionRefuse();
        }
    }
}
