// Stand-in for the maker's class of this name, which cannot be had: decrypts values made by DtvEncrypter; plain values pass through.
package dtv.util.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Decrypts values of a key set (see {@link DtvEncrypter}). */
public final class DtvDecrypter implements IDtvDecrypter {
  private static final Map<String, DtvDecrypter> INSTANCES = new ConcurrentHashMap<>();
  private final DtvEncrypter _cipher;

  public static DtvDecrypter getInstance(String argKeySet) {
    return INSTANCES.computeIfAbsent(argKeySet, DtvDecrypter::new);
  }

  private DtvDecrypter(String argKeySet) {
    _cipher = DtvEncrypter.getInstance(argKeySet);
  }

  /** @return true if the value carries the encrypted-value prefix */
  public static boolean isEncrypted(String argValue) {
    return argValue != null && argValue.startsWith(DtvEncrypter.PREFIX);
  }

  @Override
  public String decryptIfEncrypted(String argValue) {
    return isEncrypted(argValue) ? new String(_cipher.decrypt(argValue), StandardCharsets.UTF_8) : argValue;
  }

  @Override
  public byte[] decryptToBytesIfEncrypted(String argValue) {
    if (argValue == null) {
      return null;
    }
    return isEncrypted(argValue) ? _cipher.decrypt(argValue) : argValue.getBytes(StandardCharsets.UTF_8);
  }
}
