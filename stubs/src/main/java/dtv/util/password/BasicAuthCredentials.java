// Stand-in for the maker's class of this name, which cannot be had: HTTP Basic credentials, encoded to and decoded
// from an Authorization header value.
package dtv.util.password;

import dtv.util.crypto.EncString;

import java.nio.charset.Charset;
import java.util.Base64;

public class BasicAuthCredentials implements IUserCredentials {
  private static final String SCHEME = "Basic ";

  private final String _userName;
  private final EncString _password;

  public BasicAuthCredentials(String argUserName, EncString argPassword) {
    _userName = argUserName;
    _password = argPassword;
  }

  @Override
  public String getUserName() {
    return _userName;
  }

  @Override
  public EncString getPassword() {
    return _password;
  }

  /** @return "Basic " + Base64("user:password") in the given character set */
  public static String encodeBasicCredentialsHeader(String argUser, EncString argPassword, Charset argCharset) {
    String pwd = (argPassword == null) ? "" : EncString.getSensitiveData(argPassword);
    String user = (argUser == null) ? "" : argUser;
    return SCHEME + Base64.getEncoder().encodeToString((user + ":" + (pwd == null ? "" : pwd)).getBytes(argCharset));
  }

  public static String encodeBasicCredentialsHeader(EncString argUser, EncString argPassword, Charset argCharset) {
    return encodeBasicCredentialsHeader((argUser == null) ? null : EncString.getSensitiveData(argUser), argPassword,
        argCharset);
  }

  /**
   * @param argHeader an Authorization header value
   * @return the credentials, or null if it is not a well-formed Basic value
   */
  public static BasicAuthCredentials decodeBasicCredentialsHeader(String argHeader, Charset argCharset) {
    if (argHeader == null || !argHeader.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
      return null;
    }
    try {
      String pair = new String(Base64.getDecoder().decode(argHeader.substring(SCHEME.length()).trim()), argCharset);
      int colon = pair.indexOf(':');
      if (colon < 0) {
        return null;
      }
      return new BasicAuthCredentials(pair.substring(0, colon), EncString.valueOf(pair.substring(colon + 1)));
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }
}
