// Stand-in for the maker's class of this name, which cannot be had: the server refused the request (HTTP 4xx).
package dtv.service;

/** The server refused the request with a 4xx status (404 is {@link NotFoundException}, not a subclass). */
public class ClientErrorException extends ServiceException {
  private static final long serialVersionUID = 1L;
  private final int _status;

  public ClientErrorException(int argStatus, String argMessage) {
    super(argMessage);
    _status = argStatus;
  }

  public int getStatus() {
    return _status;
  }
}
