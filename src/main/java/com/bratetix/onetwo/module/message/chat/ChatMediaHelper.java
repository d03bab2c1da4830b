/*
 * Gates the chat screen's voice mode and camera behind runtime permissions. Each request method
 * runs the action at once if the permission is already held. Otherwise it either hands the
 * activity a PermissionRequest so it can show a rationale tip, or asks the system directly. The
 * activity must forward its permission results to onPermissionsResult, which routes on the request
 * code and then either runs the action or reports a refusal.
 */
package com.bratetix.onetwo.module.message.chat;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatMediaHelper {

    /**
     * The two codes must differ because onPermissionsResult routes results by code alone, and
     * results with any other code are ignored.
     */
    private static final int CAMERA_REQUEST_CODE = 0;
    private static final int AUDIO_REQUEST_CODE = 1;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private static final String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private ChatMediaHelper() {
    }

    static void requestAudioPermission(ChatActivity target) {
        boolean hasPermission = PermissionUtils.hasSelfPermissions(target, AUDIO_PERMISSIONS);
        if (hasPermission) {
            target.voiceMode();
            return;
        }
        // Rationale is true after an earlier refusal without never ask again, so the user sees the
        // tip first instead of the system dialog.
        if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                AUDIO_PERMISSIONS)) {
            target.showAudioPermissionTip(new AudioPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target,
                    AUDIO_PERMISSIONS, AUDIO_REQUEST_CODE);
        }
    }

    static void requestCameraPermission(ChatActivity target) {
        boolean hasPermission = PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS);
        if (hasPermission) {
            target.takeCamera();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                CAMERA_PERMISSIONS)) {
            target.showCameraPermissionTip(new CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target,
                    CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * A denial is split by checking the rationale again. If it is still true, the user simply
     * refused. If it is false after a denial, the system will no longer prompt, so the never-ask
     * callback fires.
     */
    static void onPermissionsResult(ChatActivity target, int requestCode,
                                    int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takeCamera();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                            CAMERA_PERMISSIONS)) {
                        target.onCameraPermissionRefuse();
                    } else {
                        target.onCameraPermissionNeverAsk();
                    }
                }
                break;
            case AUDIO_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.voiceMode();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                            AUDIO_PERMISSIONS)) {
                        target.onAudioPermissionRefuse();
                    } else {
                        target.onAudioPermissionNeverAsk();
                    }
                }
                break;
        }
    }

    /**
     * Handed to the rationale tip: proceed reissues the system request with the camera code, and
     * cancel reports a refusal. The activity is held weakly so a pending tip does not keep a
     * destroyed screen alive, and both calls do nothing once that screen has been collected.
     */
    private static final class CameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ChatActivity> activityRef;

        private CameraPermissionRequest(ChatActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ChatActivity target = activityRef.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target,
                    CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            ChatActivity target = activityRef.get();
            if (target == null) return;
            target.onCameraPermissionRefuse();
        }
    }


    /**
     * Same as the camera request, but for audio, using the audio request code and the audio
     * refusal callback.
     */
    private static final class AudioPermissionRequest implements PermissionRequest {
        private final WeakReference<ChatActivity> activityRef;

        private AudioPermissionRequest(ChatActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ChatActivity target = activityRef.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target,
                    AUDIO_PERMISSIONS, AUDIO_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            ChatActivity target = activityRef.get();
            if (target == null) return;
            target.onAudioPermissionRefuse();
        }
    }

}
