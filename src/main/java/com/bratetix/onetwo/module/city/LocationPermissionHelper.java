/*
 * Runs CityChooseActivity's runtime location-permission flow for fine and coarse location.
 * Permissions already held go straight to onLocationPermission. Otherwise the activity either gets
 * a rationale callback or the system dialog is shown, and the dialog's result is routed back
 * through handleRequestResult.
 */
package com.bratetix.onetwo.module.city;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationPermissionHelper {
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Request code that lets handleRequestResult ignore results from other permission requests.
     */
    private static final int REQUEST_CODE = 4;

    private LocationPermissionHelper() {
    }

    static void requestLocation(CityChooseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.onLocationPermission();
        } else {
            // The rationale path hands the activity a request object whose proceed or cancel
            // continues the flow.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                target.showLocationPermissionTip(new LocationPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, REQUEST_CODE);
            }
        }
    }

    /**
     * A denial with no rationale to show counts as never-ask-again, and a denial that can still be
     * explained counts as a plain refusal. Other request codes are ignored.
     */
    static void handleRequestResult(CityChooseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                        target.onLocationPermissionNeverAsk();
                    } else {
                        target.onLocationPermissionRefuse();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class LocationPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending request does not keep a finished activity alive; both
         * callbacks do nothing once the activity has been collected.
         */
        private final WeakReference<CityChooseActivity> weakTarget;

        private LocationPermissionRequest(CityChooseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CityChooseActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void cancel() {
            CityChooseActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationPermissionRefuse();
        }
    }
}
