// Stand-in for the maker's class of this name, which cannot be had: looks up translated texts in <path>/<name>[_lang[_COUNTRY]].properties (UTF-8) on the classpath.
package dtv.i18n;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A translation bundle spread over several classpath folders. A lookup tries the most specific
 * locale first (language and country, then language, then none) and, for each, the folders from the
 * last to the first, so later folders override earlier ones.
 */
public final class DtvResourceBundle {
  private static final Map<String, DtvResourceBundle> INSTANCES = new ConcurrentHashMap<>();
  private final String _name;
  private final Map<String, Properties> _files = new ConcurrentHashMap<>();

  public static DtvResourceBundle getInstance(String argName) {
    return INSTANCES.computeIfAbsent(argName, DtvResourceBundle::new);
  }

  private DtvResourceBundle(String argName) {
    _name = argName;
  }

  /**
   * @throws MissingResourceException when no folder has the key
   */
  public String getString(List<String> argPaths, String argKey, Locale argLocale) {
    Locale locale = argLocale == null ? Locale.getDefault() : argLocale;
    String[] suffixes = {"_" + locale.getLanguage() + "_" + locale.getCountry(), "_" + locale.getLanguage(), ""};
    for (String suffix : suffixes) {
      if (suffix.endsWith("_")) {
        continue; // empty country or language
      }
      for (int i = argPaths.size() - 1; i >= 0; i--) {
        String value = file(GlobalConfigPathElement.resourceName(argPaths.get(i), _name + suffix + ".properties"))
            .getProperty(argKey);
        if (value != null) {
          return value;
        }
      }
    }
    throw new MissingResourceException("No translation for " + argKey, _name, argKey);
  }

  private Properties file(String argResource) {
    return _files.computeIfAbsent(argResource, r -> {
      Properties props = new Properties();
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      URL url = (cl != null ? cl : DtvResourceBundle.class.getClassLoader()).getResource(r);
      if (url != null) {
        try (InputStream in = url.openStream()) {
          props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch (IOException ex) {
          throw new MissingResourceException("Unable to read " + r + ": " + ex, _name, "");
        }
      }
      return props;
    });
  }
}
