// Stand-in for the maker's class of this name, which cannot be had: the application version and build date.
package oracle.retail.xstore;

/** Version of the application. */
public final class BaseVersion {
  private static final String VERSION = "1.0.0";
  private static final String BUILD_DATE = "2025-01-01T00:00:00";

  /** @return the jar manifest's Implementation-Version, else {@value #VERSION} */
  public static String getBaseVersion() {
    String version = BaseVersion.class.getPackage().getImplementationVersion();
    return version != null ? version : VERSION;
  }

  /** @return the build date, ISO-8601 local date-time */
  public static String getBuildDateString() {
    return BUILD_DATE;
  }

  private BaseVersion() {
  }
}
