package it.openreply.qmaplibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.openreply.qmaplibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final boolean IS_DEBUG = false;
  // Fields from build type: release
  public static final boolean IS_TEST = false;
}
