// Stand-in for the maker's class of this name, which cannot be had: decrypts stored client credentials.
package oracle.retail.xstore.auth.idcs.util;

import dtv.util.crypto.DtvDecrypter;

/** Helpers for stored OAuth client credentials. */
public final class OAuthUtil {

  private OAuthUtil() {
  }

  /** @return the value decrypted with the "config" key set, or unchanged when it is not encrypted */
  public static String decrypt(String argValue) {
    return argValue == null ? null : DtvDecrypter.getInstance("config").decryptIfEncrypted(argValue);
  }
}
