/*
 * Runs the location permission flow for NearInHomeFragment. checkLocationPermission either calls
 * onLocationPermission at once, passes a NearInHomePermissionRequest to showLocationPermissionTip
 * when a rationale is due, or asks the system directly. The fragment forwards its permission
 * results to handlePermissionResult, which maps them to a grant, never-ask-again or a refusal.
 */
package com.bratetix.onetwo.module.home.near;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NearInHomePermissionHelper {
    /**
     * Tags this helper's requests and differs from NearInHome2PermissionHelper's 9.
     */
    private static final int LOCATION_REQUEST_CODE = 10;
    /**
     * Checked and requested as a pair; a grant needs all of them.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private NearInHomePermissionHelper() {
    }

    static void checkLocationPermission(NearInHomeFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), LOCATION_PERMISSIONS)) {
            target.onLocationPermission();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationPermissionTip(new NearInHomePermissionRequest(target));
        } else {
            target.requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }
    }

    static void handlePermissionResult(NearInHomeFragment target, int requestCode, int[] grantResults) {
        // Results carrying other request codes pass through untouched.
        if (requestCode == LOCATION_REQUEST_CODE ){
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.onLocationPermission();
            } else if(! PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                target.onLocationPermissionNeverAsk();
            } else {
                target.onLocationPermissionRefuse();
            }

        }
    }

    private static final class NearInHomePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so the fragment can be collected while a request is pending; a() and b()
         * then return without acting.
         */
        private final WeakReference<NearInHomeFragment> fragmentRef;

        private NearInHomePermissionRequest(NearInHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            NearInHomeFragment fragment = this.fragmentRef.get();
            if(fragment == null) {
                return;
            }

            // Same request code as the direct request, so the answer routes back through
            // handlePermissionResult.
            fragment.requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            NearInHomeFragment fragment = this.fragmentRef.get();
            if(fragment == null) {
                return;
            }
            fragment.onLocationPermissionRefuse();
        }
    }
}
