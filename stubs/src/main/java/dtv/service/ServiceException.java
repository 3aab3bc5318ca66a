// Stand-in for the maker's class of this name, which cannot be had: an unchecked service failure.
package dtv.service;

/** A service call failed (connection problem, server error, bad answer). */
public class ServiceException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ServiceException(String argMessage) {
    super(argMessage);
  }

  public ServiceException(Throwable argCause) {
    super(argCause);
  }

  public ServiceException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }
}
