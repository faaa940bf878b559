package net.zalmeza.radio51;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.zalmeza.radio51";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 234;
  public static final String VERSION_NAME = "234.8.8";
}
