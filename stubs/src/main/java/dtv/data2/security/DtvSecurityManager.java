// Stand-in for the maker's class of this name, which cannot be had: a permission check that allows everything.
package dtv.data2.security;

/** Permission checks; this stand-in allows every context. */
public final class DtvSecurityManager {
  private static final DtvSecurityManager INSTANCE = new DtvSecurityManager();

  public static DtvSecurityManager getInstance() {
    return INSTANCE;
  }

  /** @return true: every context is allowed */
  public boolean isAllowed(String argContext) {
    return true;
  }

  private DtvSecurityManager() {
  }
}
