package com.test.cm17;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vija.green.plant.launcher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "greenleafedplant";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "3.1";
  public static final String APPINFO = "YOUR_APP_ID";
}
