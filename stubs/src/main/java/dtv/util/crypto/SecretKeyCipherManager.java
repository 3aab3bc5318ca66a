// Stand-in for the maker's class of this name, which cannot be had: supplies the client code (user name) used for file-server downloads.
package dtv.util.crypto;

/** Holds the client identity shared by all registers of a store. */
public final class SecretKeyCipherManager {
  /** System property that overrides the client code. */
  public static final String CLIENT_CODE_PROPERTY = "dtv.util.crypto.clientCode";
  private static final SecretKeyCipherManager INSTANCE = new SecretKeyCipherManager();

  public static SecretKeyCipherManager getInstance() {
    return INSTANCE;
  }

  /** @return the client code: system property {@value #CLIENT_CODE_PROPERTY}, default "xenvclient" */
  public String getClientCode() {
    return System.getProperty(CLIENT_CODE_PROPERTY, "xenvclient");
  }

  private SecretKeyCipherManager() {
  }
}
