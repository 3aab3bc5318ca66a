// Stand-in for the maker's class of this name, which cannot be had: the name and roles of an authenticated user.
package oracle.retail.xstore.passwd.jaas;

import java.security.Principal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The user and roles taken from a subject's principals ({@link XsuitePrincipal.User} and {@link XsuitePrincipal.Role}). */
public class UserInfo {

  private final String _name;
  private final Set<String> _roles = new LinkedHashSet<>();

  public UserInfo(Set<Principal> argPrincipals) {
    String name = null;
    for (Principal p : argPrincipals) {
      if (p instanceof XsuitePrincipal.Role) {
        _roles.add(p.getName());
      }
      else if (p instanceof XsuitePrincipal.User || name == null) {
        name = p.getName();
      }
    }
    _name = name;
  }

  /** Convenience for callers that authenticate by other means than the login module. */
  public UserInfo(String argName, String... argRoles) {
    _name = argName;
    Collections.addAll(_roles, argRoles);
  }

  public String getName() {
    return _name;
  }

  public boolean hasRole(String argRole) {
    return _roles.contains(argRole);
  }

  public Set<String> getRoles() {
    return Collections.unmodifiableSet(_roles);
  }

  @Override
  public String toString() {
    return "UserInfo[" + _name + " " + _roles + "]";
  }
}
