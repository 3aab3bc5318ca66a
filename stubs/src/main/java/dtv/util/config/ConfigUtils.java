// Stand-in for the maker's class of this name, which cannot be had: parsing of setting values.
package dtv.util.config;

/** Helpers for setting values. */
public final class ConfigUtils {
  /** True for "true", "t", "yes", "y", "on" and "1" (case ignored, trimmed); false otherwise. */
  public static boolean toBoolean(String argValue) {
    if (argValue == null) {
      return false;
    }
    switch (argValue.trim().toLowerCase()) {
      case "true":
      case "t":
      case "yes":
      case "y":
      case "on":
      case "1":
        return true;
      default:
        return false;
    }
  }

  private ConfigUtils() {
  }
}
