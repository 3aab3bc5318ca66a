// Stand-in for the maker's class of this name, which cannot be had: marks that the config path comes from system properties.
package dtv.util.config;

/**
 * Config-path source that reads {@code xstore.config.path.*} from the system properties (see
 * {@link dtv.util.config.locator.GlobalConfigPathElement}).
 */
public class SystemPropertyConfigurationSource {
}
