package com.valberex.architecture;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.valberex.matebike";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "matebike";

  public static final int VERSION_CODE = 240;

  public static final String VERSION_NAME = "1.13.22-unspecified";

  // Where every backend host of the app points; here the stand-in backend on this machine.
  public static final String BACKEND_URL = System.getProperty("valberex.backend", "http://127.0.0.1:18080");
}
