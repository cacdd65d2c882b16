package com.ralrelio.matchinggameanimals;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralrelio.matchinggameanimals";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.3";
  public static final int VERSION_CODE = 25;
}
