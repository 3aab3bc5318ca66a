// Stand-in for the maker's class of this name, which cannot be had: the config path built from the xstore.config.path.* system properties.
package dtv.util.config.locator;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of the global config path. Each part is a colon-separated list of feature names read (live)
 * from a system property, e.g. {@code :xenvironment:dataloader:purge}. The config path is the
 * classpath root, then the base features, then the global extensions; later elements override
 * earlier ones.
 */
public enum GlobalConfigPathElement {
  GLOBAL_CONFIG_PATH_BASE("xstore.config.path.base.features"),
  GLOBAL_CONFIG_PATH_EXTENSION("xstore.config.path.global.extensions");

  /** The element that stands for the classpath root. */
  public static final String ROOT = ".";

  private final String _propertyName;

  GlobalConfigPathElement(String argPropertyName) {
    _propertyName = argPropertyName;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  /** @return the non-empty entries of this part's system property, in order */
  public List<String> getConfigPathEntries() {
    List<String> entries = new ArrayList<>();
    for (String entry : System.getProperty(_propertyName, "").split(":")) {
      if (!entry.trim().isEmpty()) {
        entries.add(entry.trim());
      }
    }
    return entries;
  }

  /**
   * Builds the global config path: {@link #ROOT} first, then the base features, then the extensions
   * (duplicates dropped).
   *
   * @param argBaseDir directory each element is put under, or null for classpath-relative elements
   * @return the elements, base first and overrides last
   */
  public static List<String> buildGlobalConfigPath(String argBaseDir) {
    List<String> path = new ArrayList<>();
    path.add(ROOT);
    for (GlobalConfigPathElement element : values()) {
      for (String entry : element.getConfigPathEntries()) {
        if (!path.contains(entry)) {
          path.add(entry);
        }
      }
    }
    if (argBaseDir != null) {
      path.replaceAll(e -> ROOT.equals(e) ? argBaseDir : argBaseDir + "/" + e);
    }
    return path;
  }

  /**
   * @return the classpath resource name of {@code argName} inside config path element
   *         {@code argElement} (no leading slash)
   */
  public static String resourceName(String argElement, String argName) {
    return ROOT.equals(argElement) || argElement.isEmpty() ? argName : argElement + "/" + argName;
  }
}
