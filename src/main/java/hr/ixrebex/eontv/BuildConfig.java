package hr.ixrebex.eontv;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "hr.ixrebex.eontv";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 44;

  public static final String VERSION_NAME = "4.4";
}
