/*
 * Runs the location permission flow for NearInHome2Fragment. checkLocationPermission either calls
 * onLocationPermission at once, passes a NearInHome2PermissionRequest to showLocationPermissionTip
 * when a rationale is due, or asks the system directly. The fragment must forward its permission
 * results to handlePermissionResult, which maps them to a grant, never-ask-again or a refusal.
 */
package com.bratetix.onetwo.module.home.near;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NearInHome2PermissionHelper {
    /**
     * Tags this helper's requests and differs from NearInHomePermissionHelper's 10, so each helper
     * handles only its own results.
     */
    private static final int LOCATION_REQUEST_CODE = 9;
    /**
     * Both permissions are checked and requested together, and all of them must be granted to
     * count as granted.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private NearInHome2PermissionHelper() {
    }

    static void checkLocationPermission(NearInHome2Fragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), LOCATION_PERMISSIONS)) {
            target.onLocationPermission();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationPermissionTip(new NearInHome2PermissionRequest(target));
        } else {
            target.requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Results with any other request code are ignored.
     */
    static void handlePermissionResult(NearInHome2Fragment target, int requestCode, int[] grantResults) {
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

    private static final class NearInHome2PermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep the fragment alive; once it is collected,
         * a() and b() do nothing.
         */
        private final WeakReference<NearInHome2Fragment> fragmentRef;

        private NearInHome2PermissionRequest(NearInHome2Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            NearInHome2Fragment fragment = this.fragmentRef.get();
            if(fragment == null) {
                return;
            }

            // Uses the same request code, so the answer comes back through handlePermissionResult.
            fragment.requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            NearInHome2Fragment fragment = this.fragmentRef.get();
            if(fragment == null) {
                return;
            }
            fragment.onLocationPermissionRefuse();
        }
    }
}
