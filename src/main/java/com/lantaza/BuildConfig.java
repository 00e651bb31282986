package com.lantaza;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.lantaza";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
