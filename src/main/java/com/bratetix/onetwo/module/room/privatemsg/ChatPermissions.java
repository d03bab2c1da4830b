/*
 * Gates the chat fragment's voice mode and camera behind the RECORD_AUDIO and CAMERA runtime
 * permissions. Each start method runs the action at once if the permission is granted, hands the
 * fragment a PermissionRequest when a rationale should be shown, or otherwise asks the system
 * directly. The fragment must pass its permission results to onRequestPermissionsResult, which
 * matches the request code and either runs the action or reports a refusal or a permanent denial.
 */
package com.bratetix.onetwo.module.room.privatemsg;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatPermissions {
    /**
     * Distinct request codes let onRequestPermissionsResult tell camera results from audio
     * results; any code it does not know is ignored.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_AUDIO = 3;
    private static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};
    private static final String[] PERMISSION_AUDIO = {"android.permission.RECORD_AUDIO"};

    private ChatPermissions() {
    }

    /**
     * Three outcomes: if the permission is held, voice mode starts now; if a rationale is due, the
     * fragment shows its tip with a request object that can resume or refuse; otherwise the system
     * dialog is opened.
     */
    static void startVoiceMode(ChatFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSION_AUDIO)) {
            fragment.voiceMode();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_AUDIO)) {
            fragment.showAudioPermissionTip(new AudioPermissionRequest(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_AUDIO, REQUEST_AUDIO);
        }
    }

    /**
     * Same three-way check as startVoiceMode, applied to the camera permission and takeCamera.
     */
    static void startCamera(ChatFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSION_CAMERA)) {
            fragment.takeCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_CAMERA)) {
            fragment.showCameraPermissionTip(new CameraPermissionRequest(fragment));
        } else {
            fragment.requestPermissions(PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    /**
     * After a denial, a false rationale check means the user chose not to be asked again, so the
     * never-ask callback runs; a true check means a plain refusal that may be asked about again
     * later.
     */
    static void onRequestPermissionsResult(ChatFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // When granted, the action runs immediately, just as if the permission had been
                // held from the start.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.takeCamera();
                    break;
                }
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_CAMERA)) {
                    fragment.onCameraPermissionNeverAsk();
                    break;
                }
                fragment.onCameraPermissionRefuse();
                break;
            case REQUEST_AUDIO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.voiceMode();
                    break;
                }
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSION_AUDIO)) {
                    fragment.onAudioPermissionNeverAsk();
                    break;
                }
                fragment.onAudioPermissionRefuse();
                break;
            default:
                break;
        }
    }

    /**
     * Rationale callback for the camera; it holds the fragment weakly so a pending tip does not
     * keep it alive, and it does nothing once the fragment has been collected.
     */
    private static final class CameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ChatFragment> fragmentRef;

        private CameraPermissionRequest(ChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        // continue with the permission request
        @Override
        public void proceed() {
            ChatFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(ChatPermissions.PERMISSION_CAMERA, REQUEST_CAMERA);
        }

        // the user declined after seeing the rationale
        @Override
        public void cancel() {
            ChatFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.onCameraPermissionRefuse();
        }
    }

    /**
     * Same flow as CameraPermissionRequest, applied to the audio permission and its refusal
     * callback.
     */
    private static final class AudioPermissionRequest implements PermissionRequest {
        private final WeakReference<ChatFragment> fragmentRef;

        private AudioPermissionRequest(ChatFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        // continue with the permission request
        @Override
        public void proceed() {
            ChatFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(ChatPermissions.PERMISSION_AUDIO, REQUEST_AUDIO);
        }

        // the user declined after seeing the rationale
        @Override
        public void cancel() {
            ChatFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.onAudioPermissionRefuse();
        }
    }
}
