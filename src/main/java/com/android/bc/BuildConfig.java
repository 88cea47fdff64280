package com.android.bc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mcu.unidensolo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "UnidenSolo";
  public static final int VERSION_CODE = 452;
  public static final String VERSION_NAME = "4.24.3.6";
  // Field from product flavor: UnidenSolo
  public static final int VALUE = 1;
}
