/*
 * Runtime permission helper for activities: requestPerssions finds which of the given permissions
 * are missing, then either shows the system dialog for them or, when one was refused for good,
 * sends the user to the app's settings page. The static requested set links the two branches,
 * because it records what was asked earlier in the process. Results come back under the caller's
 * requestCode, and the activity passes them to onRequestPermissionsResult, which splits them into
 * granted and denied lists for a callback. Below API 23 every check reports success.
 */
package com.altavel.adsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtil {

	/** Permissions already asked for through requestPerssions in this process. */
	private static final Set<String> requested = new HashSet<>();

	/**
	 * Runtime permissions exist from API 23 on; earlier versions grant at install time, so nothing
	 * needs asking.
	 */
	private static boolean needCheckPermission(){
		return Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * Returns false at the first permission not granted; with no permissions passed it returns
	 * true.
	 */
	public static boolean hasPermissons(Activity ac, String... permissions){
		if(! needCheckPermission()) return true;

		for(String perm : permissions){
			if(ContextCompat.checkSelfPermission(ac, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}

		return true;
	}

	/**
	 * Null means "nothing denied", both below API 23 and when every permission is granted, so
	 * callers must null-check rather than test for an empty list.
	 */
	public static List<String> getDeniedPermissions(Activity activity, String... permissions){
		if(!needCheckPermission()) return null;
		List<String> deniedList = new ArrayList<>();

		for(String perm : permissions){
			if(ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED)
				deniedList.add(perm);
		}

		return deniedList.isEmpty() ? null : deniedList;
	}

	/**
	 * True only when some denied permission was asked for before and also fails the rationale
	 * check (never ask again). requestPerssions then opens the settings screen instead of asking
	 * again; a permission never asked for still gets the system dialog.
	 */
	public static boolean deniedRequestPermissonsAgain(Activity activity, String... permissions){
		if(!needCheckPermission()) return false;
		List<String> denieds = getDeniedPermissions(activity, permissions);
		if(denieds == null) return false;
		// Example: CAMERA asked before, now denied, with rationale false, gives true; a denied
		// permission never asked for does not match, and if nothing else matches the result is
		// false.
		for(String denied : denieds){
			if(ContextCompat.checkSelfPermission(activity, denied) == PackageManager.PERMISSION_DENIED &&
					requested.contains(denied) &&
					! ActivityCompat.shouldShowRequestPermissionRationale(activity, denied)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when every permission is already held; false means a dialog or the
	 * settings screen was started and the outcome arrives later under requestCode.
	 */
	public static boolean requestPerssions(Activity activity, int requestCode, String... permissions) {
		if (! needCheckPermission())
			return true;

		boolean hasPermission = true;

		if(! hasPermissons(activity, permissions)){
			hasPermission = false;
			if(deniedRequestPermissonsAgain(activity, permissions))
				startApplicationDetailsSettings(activity, requestCode);
			else {
				List<String> deniedPermissions = getDeniedPermissions(activity, permissions);
				if(deniedPermissions != null){
					// Recording the names before asking is what lets a later call tell "never
					// asked" apart from "refused with never ask again" in
					// deniedRequestPermissonsAgain.
					requested.addAll(deniedPermissions);
					// Only the still-denied subset is requested, so permissions already granted do
					// not reappear in the dialog.
					ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
				}
			}
		}
		return hasPermission;
	}
	
	public static boolean getSendSMSPermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.SEND_SMS);
	}

	public static boolean getLocationPermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static boolean getContactsPermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.READ_CONTACTS);
	}

	/**
	 * One request covers the camera plus both storage permissions, and the result is true only if
	 * all three are already granted; getAudioPermissions works the same way for audio.
	 */
	public static boolean getCameraPermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean getAudioPermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	public static boolean getExternalStoragePermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean getCallPhonePermissions(Activity activity, int requestCode) {
		return requestPerssions(activity, requestCode, Manifest.permission.CALL_PHONE);
	}

	/**
	 * Assumes grantResults is index-aligned with permissions. Example: CAMERA granted and
	 * WRITE_EXTERNAL_STORAGE denied gives onPermissionsGranted(code, [CAMERA], false), then
	 * onPermissionsDenied(code, [WRITE_EXTERNAL_STORAGE], false); empty arrays, as when the
	 * request is interrupted, call neither.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, OnRequestPermissionsResultCallbacks callback) {
		List<String> grantedList = new ArrayList<>();
		List<String> deniedList = new ArrayList<>();
		for(int i = 0; i < permissions.length; i++){
			String perm = permissions[i];
			if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
				grantedList.add(perm);
			else
				deniedList.add(perm);
		}

		if(callback != null){
			// The boolean passed to each callback is true only when the other list is empty, that
			// is, when everything was granted or everything was denied.
			if(!grantedList.isEmpty())
				callback.onPermissionsGranted(requestCode, grantedList, deniedList.isEmpty());
			if(!deniedList.isEmpty())
				callback.onPermissionsDenied(requestCode, deniedList, grantedList.isEmpty());
		}
	}

	/**
	 * Opened with startActivityForResult, so returning from settings reaches the activity's
	 * onActivityResult with the same requestCode; no permission result is delivered, so state must
	 * be checked again there.
	 */
	public static void startApplicationDetailsSettings(Activity activity, int requestCode){
		Toast.makeText(activity, "点击权限，并打开全部权限", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI selects this app's own details screen.
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivityForResult(intent, requestCode);
	}

	public interface OnRequestPermissionsResultCallbacks {

		void onPermissionsGranted(int requestCode, List<String> perms, boolean granted);

		void onPermissionsDenied(int requestCode, List<String> perms, boolean granted);

	}
}
