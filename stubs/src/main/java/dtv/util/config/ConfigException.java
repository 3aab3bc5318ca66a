// Stand-in for the maker's class of this name, which cannot be had: the unchecked error for a bad or missing setting.
package dtv.util.config;

/** Thrown when a setting is missing or invalid. */
public class ConfigException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ConfigException(String argMessage) {
    super(argMessage);
  }

  public ConfigException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }
}
