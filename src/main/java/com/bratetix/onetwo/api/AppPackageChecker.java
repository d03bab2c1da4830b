package com.bratetix.onetwo.api;

import com.bratetix.onetwo.BuildConfig;

public class AppPackageChecker {
    /**
     * Compares against BuildConfig.APPLICATION_ID, so the answer follows the build's application
     * id.
     */
    public static boolean isAppPackage(String packageName) {
        if (BuildConfig.APPLICATION_ID.equals(packageName)) {
            return true;
        }
        return false;
    }
}
