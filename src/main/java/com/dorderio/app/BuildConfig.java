package com.dorderio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorderio.certificates";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dorderioCert";
  public static final int VERSION_CODE = 526;
  public static final String VERSION_NAME = "4.8.11";
  public static final String BASE_HTTPS_URL = "https://studio.example/";
}
