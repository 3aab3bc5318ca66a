// Stand-in for the maker's class of this name, which cannot be had: a string setting value.
package dtv.util.config;

/** A string setting value. */
public class StringConfig {
  private final String _value;

  public StringConfig(String argValue) {
    _value = argValue;
  }

  public String getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return _value;
  }
}
