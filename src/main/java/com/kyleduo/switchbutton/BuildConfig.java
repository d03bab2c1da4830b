package com.kyleduo.switchbutton;

public final class BuildConfig {

    public final static boolean debug = false;
    public final static String applicationId = "com.kyleduo.switchbutton";
    public final static String buildType = "release";
    public final static String flavor = "";
    public final static int versionCode = 21;
    public final static String versionName = "1.4.4";

}
