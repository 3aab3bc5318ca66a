// Stand-in for the maker's class of this name, which cannot be had: formats a summary of the loaded configuration for logs and pages.
package dtv.util.config;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Builds a readable summary of the configuration in use. */
public final class PropertyLoggingHelper {

  /**
   * @param argFiles the configuration files loaded
   * @param argTitle first line (may be empty)
   * @param argVersion application version
   * @param argBuildDate build date (may be null)
   * @return multi-line text; detail lines are indented with tabs
   */
  public static String getConfigurationInfo(String[] argFiles, String argTitle, String argVersion,
      Date argBuildDate) {
    StringBuilder sb = new StringBuilder();
    sb.append(argTitle == null ? "" : argTitle).append('\n');
    sb.append("\tVersion: ").append(argVersion).append('\n');
    sb.append("\tBuild date: ")
        .append(argBuildDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(argBuildDate))
        .append('\n');
    sb.append("\tConfig path: ").append(GlobalConfigPathElement.buildGlobalConfigPath(null)).append('\n');
    sb.append("\tSpring profiles: ").append(System.getProperty("spring.profiles.active", "")).append('\n');
    sb.append("\tConfiguration files:\n");
    if (argFiles != null) {
      for (String file : argFiles) {
        sb.append("\t\t").append(file).append('\n');
      }
    }
    return sb.toString();
  }

  private PropertyLoggingHelper() {
  }
}
