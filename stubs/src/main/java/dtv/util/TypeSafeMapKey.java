// Stand-in for the maker's class of this name, which cannot be had: a named map key that carries its value type.
package dtv.util;

import java.util.Map;

/** A map key whose value has type {@code T}; keys compare by identity. */
public class TypeSafeMapKey<T> {
  private final String _name;

  public TypeSafeMapKey(String argName) {
    _name = argName;
  }

  public String getName() {
    return _name;
  }

  /** The value stored under this key, typed. */
  @SuppressWarnings("unchecked")
  public T get(Map<TypeSafeMapKey<?>, ?> argMap) {
    return (T) argMap.get(this);
  }

  @Override
  public String toString() {
    return _name;
  }
}
