// Stand-in for the maker's interface of this name, which cannot be had: decrypts setting values.
package dtv.util.crypto;

/** Decrypts values made by {@link IDtvEncrypter}; other values pass through. */
public interface IDtvDecrypter {
  String decryptIfEncrypted(String argValue);

  /** @return the UTF-8 bytes of the plain value, or null for null */
  byte[] decryptToBytesIfEncrypted(String argValue);
}
