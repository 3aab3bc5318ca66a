// Stand-in for the maker's class of this name, which cannot be had: Base64 text to bytes and back (java.util.Base64).
package dtv.util;

import java.util.regex.Pattern;

/** Base64 helpers. */
public final class Base64 {
  private static final Pattern BASE64 = Pattern.compile("(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");

  private Base64() {}

  /** True when the text (whitespace ignored) is non-empty, padded Base64; false for JSON or other text. */
  public static boolean isBase64(String argData) {
    if (argData == null) {
      return false;
    }
    String s = argData.replaceAll("\\s", "");
    return !s.isEmpty() && BASE64.matcher(s).matches();
  }

  /** Decodes Base64 text (line breaks allowed). */
  public static byte[] base64ToByteArray(String argData) {
    return java.util.Base64.getMimeDecoder().decode(argData);
  }

  /** Encodes bytes as one line of Base64. */
  public static String byteArrayToBase64(byte[] argData) {
    return java.util.Base64.getEncoder().encodeToString(argData);
  }
}
