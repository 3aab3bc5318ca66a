// Stand-in for the maker's class of this name, which cannot be had: a query found no rows.
package dtv.data2.access;

public class ObjectNotFoundException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ObjectNotFoundException(String argMessage) {
    super(argMessage);
  }
}
