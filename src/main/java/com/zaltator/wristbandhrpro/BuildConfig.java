package com.zaltator.wristbandhrpro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zaltator.wristbandhrpro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zaltator";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.3.3";
}
