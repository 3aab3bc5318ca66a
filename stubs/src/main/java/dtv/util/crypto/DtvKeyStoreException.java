// Stand-in for the maker's class of this name, which cannot be had: a failure to read a key or trust store.
package dtv.util.crypto;

/**
 * A key or trust store could not be read. Unchecked, so callers may catch it whether or not the
 * code they call declares it.
 */
public class DtvKeyStoreException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public DtvKeyStoreException(String argMessage) {
    super(argMessage);
  }

  public DtvKeyStoreException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }
}
