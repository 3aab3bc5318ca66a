// Stand-in for the maker's class of this name, which cannot be had: holds the identity provider settings (no real identity provider).
package oracle.retail.xstore.auth.idcs.config;

import java.util.Properties;

/** The identity provider settings loaded at start (the {@code idp} properties). */
public final class IDPServiceProperties {

  private static volatile Properties _properties = new Properties();

  private IDPServiceProperties() {
  }

  /** Replaces the settings with a copy of the given ones. */
  public static void load(Properties argProperties) {
    Properties copy = new Properties();
    if (argProperties != null) {
      copy.putAll(argProperties);
    }
    _properties = copy;
  }

  public static String getProperty(String argKey) {
    return _properties.getProperty(argKey);
  }

  /** @return a copy of the settings */
  public static Properties getProperties() {
    Properties copy = new Properties();
    copy.putAll(_properties);
    return copy;
  }
}
