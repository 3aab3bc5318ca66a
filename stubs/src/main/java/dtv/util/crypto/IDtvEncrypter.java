// Stand-in for the maker's interface of this name, which cannot be had: encrypts setting values.
package dtv.util.crypto;

/** Encrypts values so they can be stored in settings files. */
public interface IDtvEncrypter {
  /** @return the encrypted form (carrying the encrypted-value prefix), or null for null */
  String encrypt(String argPlainText);
}
