package com.rendanex.channels.bridge;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.huorong.papasg2.qipa5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qipa5Bt5";
  public static final int VERSION_CODE = 258070;
  public static final String VERSION_NAME = "4.0.0";
  public static final String FLAVOR_channel = "qipa5";
  public static final String FLAVOR_region = "bt5";
}
