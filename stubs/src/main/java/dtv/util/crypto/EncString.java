// Stand-in for the maker's class of this name, which cannot be had: a holder for sensitive text that keeps it out of toString.
package dtv.util.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Sensitive text (passwords); {@link #toString()} never shows it. */
public final class EncString {
  private static final EncString BLANK = new EncString(new char[0]);
  private final char[] _chars;

  private EncString(char[] argChars) {
    _chars = argChars;
  }

  public static EncString blank() {
    return BLANK;
  }

  /** @return the text of the UTF-8 bytes, or null for null */
  public static EncString valueOf(byte[] argUtf8) {
    if (argUtf8 == null) {
      return null;
    }
    CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(argUtf8));
    char[] chars = Arrays.copyOf(cb.array(), cb.limit());
    Arrays.fill(cb.array(), '\0');
    return new EncString(chars);
  }

  /** @return the text, or null for null */
  public static EncString valueOf(CharSequence argText) {
    return argText == null ? null : new EncString(argText.toString().toCharArray());
  }

  /** @return the plain text, or null for null */
  public static String getSensitiveData(EncString argValue) {
    return argValue == null ? null : new String(argValue._chars);
  }

  /** @return a copy of the plain characters, or null for null */
  public static char[] getSensitiveDataChars(EncString argValue) {
    return argValue == null ? null : argValue._chars.clone();
  }

  /** @return the plain text encoded with the charset, or null for null */
  public static byte[] getBytes(EncString argValue, Charset argCharset) {
    if (argValue == null) {
      return null;
    }
    ByteBuffer bb = argCharset.encode(CharBuffer.wrap(argValue._chars));
    byte[] bytes = Arrays.copyOf(bb.array(), bb.limit());
    Arrays.fill(bb.array(), (byte) 0);
    return bytes;
  }

  public boolean isEmpty() {
    return _chars.length == 0;
  }

  @Override
  public boolean equals(Object argOther) {
    return argOther instanceof EncString && Arrays.equals(_chars, ((EncString) argOther)._chars);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_chars);
  }

  @Override
  public String toString() {
    return "********";
  }
}
