// Stand-in for the maker's class of this name, which cannot be had: the classpath folders that hold translation bundles.
package dtv.i18n;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The classpath folders searched for translation bundles, base first and overrides last; by default
 * the config path (classpath root, then the config-path features).
 */
public class TranslationPaths {
  private List<String> _paths;

  public TranslationPaths() {
  }

  public TranslationPaths(List<String> argPaths) {
    _paths = new ArrayList<>(argPaths);
  }

  public void setPaths(List<String> argPaths) {
    _paths = new ArrayList<>(argPaths);
  }

  public List<String> getPaths() {
    return _paths != null ? _paths : GlobalConfigPathElement.buildGlobalConfigPath(null);
  }
}
