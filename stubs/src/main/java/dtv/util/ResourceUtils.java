// Stand-in for the maker's class of this name, which cannot be had: loads <name>.properties over the config path on the classpath (plus the persisted local overrides for "local").
package dtv.util;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Loads properties resources. */
public final class ResourceUtils {
  private static final Logger LOG = LogManager.getLogger(ResourceUtils.class);
  private static final String DATA_DIR_KEY = "dir.data.environment";
  private static final String LOCAL_UPDATES = "cust_config/version1/local_configupdate.properties";
  private static final Pattern REFERENCE = Pattern.compile("%\\{[^:}]*:([^}]*)\\}");

  /** Last raw {@code dir.data.environment} seen in a loaded resource. */
  private static volatile String _lastDataDir;

  /**
   * Loads {@code <argBaseName>.properties} from every config-path element (classpath root first,
   * later elements override earlier ones). For {@code local}, the persisted overrides file
   * {@code <dir.data.environment>/cust_config/version1/local_configupdate.properties} is read last.
   * {@code dir.data.environment} is taken from the system property of that name, else from
   * {@code local.properties}, else from the last properties resource loaded here that set it (the
   * engine loads its other files before {@code local}); {@code %{x:name}} references in it are
   * resolved from system properties ({@code environment.dir.root} = working directory).
   *
   * @return the merged properties, or null when no file was found
   */
  public static Properties getProperties(String argBaseName) {
    return getProperties(argBaseName, true);
  }

  /**
   * @param argWholeConfigPath false to read the classpath root only
   * @see #getProperties(String)
   */
  public static Properties getProperties(String argBaseName, boolean argWholeConfigPath) {
    Properties props = new Properties();
    boolean found = false;
    Iterable<String> elements = argWholeConfigPath ? GlobalConfigPathElement.buildGlobalConfigPath(null)
        : Collections.singletonList(GlobalConfigPathElement.ROOT);
    for (String element : elements) {
      String name = GlobalConfigPathElement.resourceName(element, argBaseName + ".properties");
      try {
        for (URL url : Collections.list(classLoader().getResources(name))) {
          try (InputStream in = url.openStream()) {
            props.load(in);
            found = true;
          }
        }
      }
      catch (IOException ex) {
        LOG.error("Unable to read " + name, ex);
      }
    }
    if ("local".equals(argBaseName)) {
      found |= loadLocalUpdates(props);
    }
    if (props.getProperty(DATA_DIR_KEY) != null) {
      _lastDataDir = props.getProperty(DATA_DIR_KEY);
    }
    return found ? props : null;
  }

  private static boolean loadLocalUpdates(Properties argProps) {
    String dir = System.getProperty(DATA_DIR_KEY);
    if (dir == null) {
      dir = argProps.getProperty(DATA_DIR_KEY, _lastDataDir);
    }
    dir = (dir == null) ? null : resolve(dir);
    if (dir == null) {
      LOG.warn("No " + DATA_DIR_KEY + " known; local overrides not read");
      return false;
    }
    File file = new File(dir, LOCAL_UPDATES);
    if (!file.isFile()) {
      return false;
    }
    // Read the way the engine writes it (commons-configuration2).
    PropertiesConfiguration config = new PropertiesConfiguration();
    try (InputStream in = Files.newInputStream(file.toPath())) {
      new FileHandler(config).load(in);
    }
    catch (IOException | ConfigurationException ex) {
      LOG.error("Unable to read " + file, ex);
      return false;
    }
    for (Iterator<String> keys = config.getKeys(); keys.hasNext();) {
      String key = keys.next();
      argProps.setProperty(key, config.getString(key, ""));
    }
    return true;
  }

  /** Resolves {@code %{x:name}} from system properties; null if a reference is unknown. */
  private static String resolve(String argValue) {
    Matcher m = REFERENCE.matcher(argValue);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String name = m.group(1);
      String rep = "environment.dir.root".equals(name) ? System.getProperty("user.dir") : System.getProperty(name);
      if (rep == null) {
        LOG.warn("Cannot resolve " + m.group() + " in " + DATA_DIR_KEY);
        return null;
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(rep));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** The loader of this class, which sees the settings whatever thread (an IPC server's, a web container's) asks. */
  private static ClassLoader classLoader() {
    return ResourceUtils.class.getClassLoader();
  }

  private ResourceUtils() {
  }
}
