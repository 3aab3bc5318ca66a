// Stand-in for the maker's enum of this name, which cannot be had: the outcome of a password check.
package oracle.retail.xstore.passwd;

public enum PasswordStatus {
  VALID, INVALID, EXPIRED, LOCKED_OUT;
}
