package com.dalneto.androidApp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalneto.androidApp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1691190036;
  public static final String VERSION_NAME = "59.0.0";
}
