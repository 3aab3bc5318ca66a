// Stand-in for the maker's class of this name, which cannot be had: string checks, splitting and variables.
package dtv.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String helpers. */
public final class StringUtils {
  private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

  private StringUtils() {}

  /** True for null or "". */
  public static boolean isEmpty(CharSequence argValue) {
    return argValue == null || argValue.length() == 0;
  }

  /** True for a decimal number, optionally signed and with a fraction. */
  public static boolean isNumber(String argValue) {
    return argValue != null && NUMBER.matcher(argValue.trim()).matches();
  }

  /** True for digits only whose value is above zero. */
  public static boolean isPositiveDigit(String argValue) {
    return argValue != null && argValue.matches("\\d+") && argValue.matches(".*[1-9].*");
  }

  /** Splits at each separator, keeping empty parts; null gives an empty array. */
  public static String[] split(String argValue, char argSeparator) {
    if (argValue == null) {
      return new String[0];
    }
    return argValue.split(Pattern.quote(String.valueOf(argSeparator)), -1);
  }

  /** The bytes read as UTF-8; null stays null. */
  public static String getString(byte[] argBytes) {
    return argBytes == null ? null : new String(argBytes, StandardCharsets.UTF_8);
  }

  /** The text of the value, or "" for null. */
  public static String nonNull(Object argValue) {
    return argValue == null ? "" : argValue.toString();
  }

  /** The text of the value, or null when it is null or empty. */
  public static String nonEmpty(Object argValue) {
    String s = argValue == null ? null : argValue.toString();
    return isEmpty(s) ? null : s;
  }

  /** Replaces each {@code ${name}} found in the map with its value; unknown names stay. */
  public static String replaceVariables(String argText, Map<String, String> argValues) {
    if (argText == null || argValues == null) {
      return argText;
    }
    Matcher m = VARIABLE.matcher(argText);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String v = argValues.get(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
    }
    return m.appendTail(sb).toString();
  }
}
