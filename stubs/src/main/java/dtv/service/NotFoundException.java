// Stand-in for the maker's class of this name, which cannot be had: the server answered 404 Not Found.
package dtv.service;

/** HTTP 404: the requested thing does not exist. */
public class NotFoundException extends ServiceException {
  private static final long serialVersionUID = 1L;

  public NotFoundException(String argMessage) {
    super(argMessage);
  }
}
