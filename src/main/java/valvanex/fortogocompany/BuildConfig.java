package valvanex.fortogocompany;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "valvanex.fortogocompany";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "4.4.2";
  public static final String BUILD_VARIANT = "prod";
}
