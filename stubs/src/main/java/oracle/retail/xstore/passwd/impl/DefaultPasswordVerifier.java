// Stand-in for the maker's class of this name, which cannot be had: checks a password against a user's stored hash.
package oracle.retail.xstore.passwd.impl;

import java.util.Date;
import java.util.Map;

import oracle.retail.xstore.passwd.IUserDetails;
import oracle.retail.xstore.passwd.PasswordStatus;

/**
 * Checks passwords with a {@link DefaultPasswordHashSet}. Options: {@code passwordHasherSetImpl} (class name of
 * the hash set) and {@code passwordHashers} (its hashers). Subclasses hear of each result through
 * {@link #handleValid} and {@link #handleInvalid}.
 */
public class DefaultPasswordVerifier {

  public static final String OPT_HASHER_SET_IMPL = "passwordHasherSetImpl";
  public static final String OPT_HASHERS = "passwordHashers";

  private DefaultPasswordHashSet _hashSet = new DefaultPasswordHashSet();

  public void initialize(Map<String, ?> argOptions) {
    Object impl = argOptions.get(OPT_HASHER_SET_IMPL);
    Object hashers = argOptions.get(OPT_HASHERS);
    if (impl != null && !impl.toString().trim().isEmpty()) {
      try {
        _hashSet = (DefaultPasswordHashSet) Class.forName(impl.toString().trim()).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException | ClassCastException ex) {
        throw new IllegalArgumentException("unusable password hasher set " + impl, ex);
      }
    }
    if (hashers != null && !hashers.toString().trim().isEmpty()) {
      _hashSet.setHashers(hashers.toString());
    }
  }

  public boolean isValid(IUserDetails argUserDetails, char[] argPassword) {
    return checkValid(argUserDetails, argPassword) == PasswordStatus.VALID;
  }

  /**
   * @return INVALID for no user or a wrong password, LOCKED_OUT for a locked user (the password is not checked),
   *         EXPIRED for a right password past its expiration, otherwise VALID
   */
  public PasswordStatus checkValid(IUserDetails argUserDetails, char[] argPassword) {
    if (argUserDetails == null || argPassword == null) {
      return PasswordStatus.INVALID;
    }
    if (argUserDetails.isLockedOut()) {
      return PasswordStatus.LOCKED_OUT;
    }
    if (!_hashSet.matches(argUserDetails.getHash(), argPassword)) {
      handleInvalid(argUserDetails);
      return PasswordStatus.INVALID;
    }
    handleValid(argUserDetails);
    Date expiration = argUserDetails.getExpiration();
    return expiration != null && expiration.before(new Date()) ? PasswordStatus.EXPIRED : PasswordStatus.VALID;
  }

  /** Called after a wrong password. */
  protected void handleInvalid(IUserDetails argUserDetails) {
    // nothing by default
  }

  /** Called after a right password. */
  protected void handleValid(IUserDetails argUserDetails) {
    // nothing by default
  }
}
