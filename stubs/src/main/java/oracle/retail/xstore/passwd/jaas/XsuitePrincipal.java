// Stand-in for the maker's principal types, which cannot be had: the user and role principals XsuiteLoginModule adds.
package oracle.retail.xstore.passwd.jaas;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

/**
 * A named principal; {@link User} for the logged-in user, {@link Role} for each of its roles (for a Jetty
 * {@code JAASLoginService}, the role class name is {@code oracle.retail.xstore.passwd.jaas.XsuitePrincipal$Role}).
 */
public abstract class XsuitePrincipal implements Principal, Serializable {
  private static final long serialVersionUID = 1L;

  private final String _name;

  protected XsuitePrincipal(String argName) {
    _name = Objects.requireNonNull(argName);
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public boolean equals(Object argOther) {
    return argOther != null && argOther.getClass() == getClass() && _name.equals(((XsuitePrincipal) argOther)._name);
  }

  @Override
  public int hashCode() {
    return getClass().hashCode() * 31 + _name.hashCode();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + _name + "]";
  }

  /** The logged-in user. */
  public static class User extends XsuitePrincipal {
    private static final long serialVersionUID = 1L;

    public User(String argName) {
      super(argName);
    }
  }

  /** A role of the logged-in user. */
  public static class Role extends XsuitePrincipal {
    private static final long serialVersionUID = 1L;

    public Role(String argName) {
      super(argName);
    }
  }
}
