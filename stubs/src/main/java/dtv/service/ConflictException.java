// Stand-in for the maker's class of this name, which cannot be had: the server answered 409 Conflict.
package dtv.service;

/** HTTP 409: the server already holds what was sent. */
public class ConflictException extends ClientErrorException {
  private static final long serialVersionUID = 1L;

  public ConflictException(String argMessage) {
    super(409, argMessage);
  }
}
