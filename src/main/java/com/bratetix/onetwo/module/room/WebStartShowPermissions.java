/*
 * Routes the location and camera/microphone runtime permission requests of WebStartShowActivity.
 * Each request method calls the granted callback when every permission in the group is held. If a
 * rationale is due, it passes the activity a PermissionRequest to proceed or cancel. Otherwise it
 * opens the system dialog with code 16 or 17. WebStartShowActivity forwards its results to
 * onRequestPermissionsResult, which picks the granted, never-ask or refuse callback. The request
 * objects hold the activity weakly and do nothing once it is gone.
 */
package com.bratetix.onetwo.module.room;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Wrapper class for permission request/callback methods for {@link WebStartShowActivity}.
 */
final class WebStartShowPermissions {
    /**
     * Used both to request location and to recognise its result in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_CODE = 16;

    /**
     * Fine and coarse location are handled as one group, so both must be granted to count as held.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int MEDIA_REQUEST_CODE = 17;

    private static final String[] MEDIA_PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    /**
     * Not instantiable; every entry point is static and takes the activity.
     */
    private WebStartShowPermissions() {
    }

    /**
     * Called from realStart after checkVerify passes. A grant already in place goes straight to
     * onLocationPermission, which starts location.
     */
    static void requestLocationPermission(WebStartShowActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, LOCATION_PERMISSIONS)) {
            target.onLocationPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationPermissionTip(new WebLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Called for every native room command from the web page. A grant already in place goes
     * straight to skipToPlay, which launches the live room.
     */
    static void requestMediaPermission(WebStartShowActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, MEDIA_PERMISSIONS)) {
            target.skipToPlay();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, MEDIA_PERMISSIONS)) {
            target.showMediaPermissionTip(new WebMediaPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, MEDIA_PERMISSIONS, MEDIA_REQUEST_CODE);
        }
    }

    /**
     * Codes other than 16 and 17 are ignored. A denial goes to the never-ask handler or the refuse
     * handler, depending on PermissionUtils.shouldShowRequestPermissionRationale(target, ...).
     */
    static void onRequestPermissionsResult(WebStartShowActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermission();
                } else {
                    // Android reports no rationale after a denial when the user has chosen not to
                    // be asked again; that case is the never-ask path.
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
     * Passed to showLocationPermissionTip. Since that method proceeds at once, proceed is the path
     * used there; cancel reports a plain refusal.
     */
    private static final class WebLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<WebStartShowActivity> weakTarget;

        private WebLocationPermissionRequest(WebStartShowActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            WebStartShowActivity target = weakTarget.get();
            // The activity has been collected, so the request is dropped silently.
            if (target == null) return;
            // Reuses code 16 so the result returns through the location case.
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            WebStartShowActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationPermissionRefuse();
        }
    }

    /**
     * Media counterpart passed to showMediaPermissionTip. Proceed re-requests with code 17 and
     * cancel reports a refusal.
     */
    private static final class WebMediaPermissionRequest implements PermissionRequest {
        private final WeakReference<WebStartShowActivity> weakTarget;

        private WebMediaPermissionRequest(WebStartShowActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            WebStartShowActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, MEDIA_PERMISSIONS, MEDIA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            WebStartShowActivity target = weakTarget.get();
            // A cancel after the activity is gone shows no refusal toast.
            if (target == null) return;
            target.onMediaPermissionRefuse();
        }
    }
}
