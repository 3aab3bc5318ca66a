// Stand-in for the maker's class of this name, which cannot be had: number checks and exact conversions.
package dtv.util;

/** Number helpers. */
public final class NumberUtils {
  private NumberUtils() {}

  /** The value as an int; ArithmeticException when it does not fit. */
  public static int intValueExact(long argValue) {
    return Math.toIntExact(argValue);
  }

  /** True when the text is an optionally signed decimal integer that fits an int. */
  public static boolean isInteger(String argValue) {
    if (argValue == null) {
      return false;
    }
    try {
      Integer.parseInt(argValue.trim());
      return true;
    }
    catch (NumberFormatException ex) {
      return false;
    }
  }
}
