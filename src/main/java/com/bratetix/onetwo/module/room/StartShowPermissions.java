/*
 * Routes the location and camera/microphone runtime permission requests of StartShowActivity
 * through one of three paths. If every permission in a group is already held, the request method
 * calls the granted callback at once. If a rationale should be shown, it hands the activity a
 * PermissionRequest. Otherwise it opens the system dialog with the group's request code. The
 * activity must forward its results to onRequestPermissionsResult, which dispatches on that code.
 * The PermissionRequest objects hold the activity weakly, so a late proceed or cancel does nothing
 * once the activity is gone.
 */
package com.bratetix.onetwo.module.room;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Wrapper class for permission request/callback methods for {@link StartShowActivity}.
 */
final class StartShowPermissions {
    /**
     * Ties a system location request to its result: the same value is passed to requestPermissions
     * and matched in onRequestPermissionsResult. It differs from 14 so the two groups' results can
     * be told apart.
     */
    private static final int LOCATION_REQUEST_CODE = 13;

    /**
     * Fine and coarse location are checked and requested as one group, so hasSelfPermissions
     * succeeds only when both are granted.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int MEDIA_REQUEST_CODE = 14;

    private static final String[] MEDIA_PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    /**
     * Not instantiable; all entry points are static and take the activity as an argument.
     */
    private StartShowPermissions() {
    }

    /**
     * When the permissions are already granted, onLocationPermission runs without any dialog. When
     * a rationale is due, the activity decides via the PermissionRequest whether to proceed.
     * Otherwise the answer arrives later through onRequestPermissionsResult with code 13.
     */
    static void requestLocationPermission(StartShowActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, LOCATION_PERMISSIONS)) {
            target.onLocationPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationPermissionTip(new LocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Same three-way choice for the camera and microphone. When both are already held, control
     * goes straight into skipToPlay.
     */
    static void requestMediaPermission(StartShowActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, MEDIA_PERMISSIONS)) {
            target.skipToPlay();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
            target.showMediaPermissionTip(new MediaPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, MEDIA_PERMISSIONS, MEDIA_REQUEST_CODE);
        }
    }

    /**
     * Codes other than the two above are ignored. A denial goes to the never-ask handler or the
     * refuse handler, depending on PermissionUtils.shouldShowRequestPermissionRationale(target, ...).
     */
    static void onRequestPermissionsResult(StartShowActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermission();
                } else {
                    // After a denial, Android reports no rationale when the user has chosen not to
                    // be asked again. That case goes to the never-ask handler and every other
                    // denial goes to the refuse handler.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                        target.onLocationPermissionNeverAsk();
                    } else {
                        target.onLocationPermissionRefuse();
                    }
                }
                break;
            case MEDIA_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.skipToPlay();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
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
     * Given to showLocationPermissionTip so the activity can resume or abandon the request after
     * showing its rationale. The weak reference keeps a pending request from holding on to the
     * activity.
     */
    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<StartShowActivity> weakTarget;

        private LocationPermissionRequest(StartShowActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            StartShowActivity target = weakTarget.get();
            // The activity was already collected, so there is nothing to ask or notify.
            if (target == null) return;
            // Reuses the location code, so the result comes back through the same case of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            StartShowActivity target = weakTarget.get();
            if (target == null) return;
            // Cancelling the rationale is reported the same way as an ordinary denial.
            target.onLocationPermissionRefuse();
        }
    }

    /**
     * Media counterpart of LocationPermissionRequest, handed to showMediaPermissionTip. It
     * re-requests with code 14 on proceed and reports a refusal on cancel.
     */
    private static final class MediaPermissionRequest implements PermissionRequest {
        private final WeakReference<StartShowActivity> weakTarget;

        private MediaPermissionRequest(StartShowActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            StartShowActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, MEDIA_PERMISSIONS, MEDIA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            StartShowActivity target = weakTarget.get();
            if (target == null) return;
            target.onMediaPermissionRefuse();
        }
    }
}
