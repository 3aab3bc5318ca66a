// Stand-in for the maker's class of this name, which cannot be had: tells whether the program runs in development mode.
package dtv.util;

/** Application mode, read from the system property {@value #PROPERTY} ("development" or not). */
public final class ApplicationMode {
  public static final String PROPERTY = "dtv.application.mode";

  private ApplicationMode() {}

  /** True when the system property {@value #PROPERTY} is "development" (any case). */
  public static boolean isDevelopment() {
    return "development".equalsIgnoreCase(System.getProperty(PROPERTY, "").trim());
  }
}
