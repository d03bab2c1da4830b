/*
 * Carries out the permission flow for LauncherActivity. requestWithCheck calls onPermissionOK when
 * all three permissions are already held. It shows the rationale dialog when the system says so,
 * and otherwise asks the system directly with request code 8. handleResult maps that request's
 * results onto the activity's granted, refused and never-ask methods. PermissionRequestImpl lets
 * the rationale dialog continue or cancel the request later.
 */
package com.bratetix.onetwo.module.launcher;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LauncherActivityPermissions {
  private static final int PERMISSION_REQUEST_CODE = 8;
  private static final String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"};

  private LauncherActivityPermissions() {
  }
    private static final class PermissionRequestImpl  implements PermissionRequest {
    /**
     * Weak, so a pending dialog callback does not keep a destroyed activity alive; proceed and
     * cancel do nothing once it is gone.
     */
    private final WeakReference<LauncherActivity> activityRef;
    private PermissionRequestImpl(LauncherActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }
    public void proceed() {
      LauncherActivity activity = this.activityRef.get();
      if(activity == null) {
        return;
      }
      ActivityCompat.requestPermissions(activity, LauncherActivityPermissions.PERMISSIONS, PERMISSION_REQUEST_CODE);
    }
    public void cancel() {
      LauncherActivity activity = this.activityRef.get();
      if(activity == null) {
        return;
      }
      activity.onPermissionRefuse();
    }
  }
  static void requestWithCheck(LauncherActivity activity) {
    // The rationale branch applies when shouldShowRequestPermissionRationale returns true for the
    // permission list.
    if (PermissionUtils.hasSelfPermissions((Context) activity, PERMISSIONS)) {
      activity.onPermissionOK();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
      activity.showPermissionTip(new PermissionRequestImpl(activity));
    } else {
      ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }
  }
  static void handleResult(LauncherActivity activity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_REQUEST_CODE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.onPermissionOK();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
          activity.onPermissionNeverAsk();
        } else {
          activity.onPermissionRefuse();
        }
        break;
      default:
        break;
    }
  }
}
