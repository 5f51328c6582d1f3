package com.dranefen.kaidianbao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dranefen.kaidianbao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "腾讯应用宝";
  public static final int VERSION_CODE = 33572;
  public static final String VERSION_NAME = "2.5.4";
}
