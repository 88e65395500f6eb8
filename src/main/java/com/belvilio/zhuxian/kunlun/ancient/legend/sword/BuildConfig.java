package com.belvilio.zhuxian.kunlun.ancient.legend.sword;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belvilio.zhuxian.kunlun.ancient.legend.sword";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "splitapk";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.1.42";
}
