// Stand-in for the maker's class of this name, which cannot be had: names of the config-path settings.
package dtv.util.config;

/** Names used to find the config-path settings. */
public final class ConfigPathPropertySource {
  /** System property naming the class that supplies the config-path settings. */
  public static final String CONFIGURATION_PROPERTY_SOURCE = "dtv.config.path.property.source";

  /** Name of the config-path properties file in an application's working directory. */
  public static final String CONFIG_PATH_PROPERTIES_FILE = "configpath.properties";

  private ConfigPathPropertySource() {
  }
}
