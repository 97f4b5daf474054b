package com.dratafen.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dratafen.especialistaenbellezamx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "especialistaenbellezamx";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.8.3";
}
