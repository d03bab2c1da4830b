package com.bratetix.onetwo.api;

public class RealPackageChecker {
    /**
     * True only for this exact package name; null or any other value gives false.
     */
    public static boolean isRealAppPackage(String packageName) {
        if ("com.bratetix.realonetwo".equals(packageName)) {
            return true;
        }
        return false;
    }
}
