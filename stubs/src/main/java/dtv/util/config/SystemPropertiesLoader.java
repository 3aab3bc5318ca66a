// Stand-in for the maker's class of this name, which cannot be had: loads system.properties from the config path into the system properties.
package dtv.util.config;

import dtv.util.ResourceUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Loads the {@code system.properties} resources into {@link System#getProperties()}. Values given at
 * launch are never overridden; among the resources, later config-path elements override earlier
 * ones.
 */
public class SystemPropertiesLoader {

  public void loadSystemProperties() throws IOException {
    Set<String> launchKeys = new HashSet<>(System.getProperties().stringPropertyNames());
    // The root file first, since it may set the config path that selects the other files.
    apply(ResourceUtils.getProperties("system", false), launchKeys);
    apply(ResourceUtils.getProperties("system"), launchKeys);
  }

  private static void apply(Properties argProps, Set<String> argLaunchKeys) {
    if (argProps != null) {
      for (String key : argProps.stringPropertyNames()) {
        if (!argLaunchKeys.contains(key)) {
          System.setProperty(key, argProps.getProperty(key));
        }
      }
    }
  }
}
