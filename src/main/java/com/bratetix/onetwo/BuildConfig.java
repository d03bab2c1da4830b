package com.bratetix.onetwo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zhuaxiaoxian.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhuaxiaoxianApp";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.3.6";
}
