/*
 * Reports whether the app's own package, as looked up through AppUtils2, has been granted the
 * named permission.
 */
package com.drateno.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission(permission, AppUtils2.getPackageName(context)) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
}
