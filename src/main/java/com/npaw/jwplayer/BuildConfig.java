package com.npaw.jwplayer;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.npaw.jwplayer";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.2.44";
}
