package com.example.weijiaxiao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.ningxiaydrrt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ningxiaydrrt";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.4.1";
}
