// Stand-in for the maker's interface of this name, which cannot be had: one user's entry as the password checks see it.
package oracle.retail.xstore.passwd;

import java.util.Date;

/** A user's login id, password hash, roles and dates. */
public interface IUserDetails {

  /** @return when the password expires, or null when it never does */
  Date getExpiration();

  /**
   * @param argValidDays days a password stays valid after its effective date (null or less than 1: forever)
   * @return when the password expires, or null when it never does
   */
  Date getExpiration(Integer argValidDays);

  /** @return the salted password hash, as made by {@link oracle.retail.xstore.passwd.impl.DefaultPasswordHashSet} */
  String getHash();

  String[] getRoles();

  String getUser();

  /** @return true while the account is locked */
  boolean isLockedOut();
}
