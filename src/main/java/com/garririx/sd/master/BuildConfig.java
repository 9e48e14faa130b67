package com.garririx.sd.master;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.newqpxhfs2.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qipa";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
