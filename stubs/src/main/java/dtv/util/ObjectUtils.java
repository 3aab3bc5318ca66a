// Stand-in for the maker's class of this name, which cannot be had: null-safe object checks.
package dtv.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/** Object helpers. */
public final class ObjectUtils {
  private ObjectUtils() {}

  /** Null-safe equality. */
  public static boolean equivalent(Object argA, Object argB) {
    return Objects.equals(argA, argB);
  }

  /** True for null, an empty char sequence, an empty collection, map or array. */
  public static boolean isEmpty(Object argValue) {
    if (argValue == null) {
      return true;
    }
    if (argValue instanceof CharSequence) {
      return ((CharSequence) argValue).length() == 0;
    }
    if (argValue instanceof Collection) {
      return ((Collection<?>) argValue).isEmpty();
    }
    if (argValue instanceof Map) {
      return ((Map<?, ?>) argValue).isEmpty();
    }
    return argValue.getClass().isArray() && java.lang.reflect.Array.getLength(argValue) == 0;
  }
}
