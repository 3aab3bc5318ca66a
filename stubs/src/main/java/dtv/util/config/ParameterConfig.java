// Stand-in for the maker's class of this name, which cannot be had: a named parameter with a string value.
package dtv.util.config;

/** A named parameter (for example a purge parameter). */
public class ParameterConfig {
  private final String _name;
  private final StringConfig _value;

  public ParameterConfig(String argName, StringConfig argValue) {
    _name = argName;
    _value = argValue;
  }

  public String getName() {
    return _name;
  }

  public StringConfig getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return _name + "=" + _value;
  }
}
